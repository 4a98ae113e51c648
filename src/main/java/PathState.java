////////////////////////////////////
//        PathState class for HSM Storage
// 
////////////////////////////////////

public class PathState
{
   public  short    mode;
   public  boolean  offline;
   public  boolean  owner;
   public  boolean  active;
   public  boolean  failed;
   public  boolean  missing;
   private ClientApp app;


   /**
    * These are the mode codes held in the low 4 bits of the state word. Any other value, including
    * 0, is treated as no mode.
    */
   public static final int PM_PREFERRED = 1;
   public static final int PM_ALTERNATE = 2;
   public static final int PM_REMOTE    = 3;

   PathState( long state, ClientApp app )
   {
      this.app  = app;
      // The mode comes from bits 0-3 and the flags from bits 15-19. For example, 0x28001 decodes
      // to mode 1 (preferred) with offline and active set, and the other flags clear.
      mode      = (short)(state & 0x0f);
      offline   = (0x8000l  & state) != 0;
      owner     = (0x10000l & state) != 0;
      active    = (0x20000l & state) != 0;
      failed    = (0x40000l & state) != 0;
      missing   = (0x80000l & state) != 0;
   }

   public String getMode()
   {
      String temp;

      // An unrecognised mode starts from empty text, so an offline path with no mode shows only
      // the offline string.
      if ( mode == PM_PREFERRED )
         temp = app.resource.getString( "PATH_STATE_PREFERRED" ); 
      else if ( mode == PM_ALTERNATE )
         temp = app.resource.getString( "PATH_STATE_ALTERNATE" );
      else if ( mode == PM_REMOTE    )
         temp = app.resource.getString( "PATH_STATE_REMOTE"    );
      else
         temp = new String();

      if ( offline )
         temp +=  app.resource.getString( "PATH_STATE_OFFLINE" );

      return temp;
   }

   public String getState()
   {
      String temp;

      // The checks run in priority order: active wins over failed, failed over missing, and only a
      // path with none of those set reads as available.
      if ( active )
         temp = app.resource.getString( "PATH_STATE_ACTIVE" );
      else
         if ( failed )
            temp = app.resource.getString( "PATH_STATE_FAILED" );
         else if ( missing )
            temp = app.resource.getString( "PATH_STATE_MISSING" );
         else
            temp = app.resource.getString( "PATH_STATE_AVAILABLE" );

      return temp;
   }

   public boolean changed( PathState other )
   {
      boolean changed = false;

      // Non-short-circuit |= compares every field. The app reference is not compared, only the
      // decoded state.
      changed |= ( mode    != other.mode    );
      changed |= ( offline != other.offline );
      changed |= ( owner   != other.owner   );
      changed |= ( active  != other.active  );
      changed |= ( failed  != other.failed  );
      changed |= ( missing != other.missing );

      return( changed );
   }

   public String toString()
   {
      String temp = new String();

      // The first three columns always take one character each. The owner, offline and missing
      // letters are appended only when set, so the result is 3 to 6 characters; 0x28001 gives "Pa
      // X".
      if ( mode == PM_PREFERRED )
         temp += "P";
      else if ( mode == PM_ALTERNATE )
         temp += "A";
      else if ( mode == PM_REMOTE    )
         temp += "R";
      else
         temp += " ";

      if ( active )
         temp += "a";
      else
         temp += " ";

      if ( failed )
         temp += "f";
      else
         temp += " ";

      if ( owner )
         temp +=    "o";

      if ( offline )
         temp +=    "X";

      if ( missing )
         temp +=    "M";

      return temp;
   }
}
