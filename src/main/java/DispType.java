// Let's talk first about what a display type is.  It is a String describing the
// view "Views LUN's by Volume Label" that labels the menu under which a list of
// hosts is found.  We have a name that labels the type of view (Volume Label),
// a display code, which is the type of view as an int.  We also have a static
// array to associate with the int in order to figure out what it stands for
// when it changes.

public class DispType
{
	public String name;
	public int display;
	public int source;
	private static final String[] typeStr = new String[] { "Not specified",
		"Drive Letter", "LUN UID", "Disk Number", "Volume Label", "Path" };

	public DispType( String name, int display )
	{
		this.name = name;
		this.display = display;
	}

	public String toString()
	{
		return new String( name + "(" + display + ")" );
	}

	public String getView()
	{
		return getView( display );
	}

	public static int getNumViews()
	{
		return typeStr.length;
	}

	/**
	 * Matching is case-sensitive and view must not be null.
	 */
	public static int getType( String view )
	{
		for ( int i = 0; i < typeStr.length; i++ )
		{
			if ( view.equals( typeStr[i] ) )
			{
				return i;
			}
		}

		// Any unmatched name maps to 0, the "Not specified" entry.
		return 0;   // so we don't pass a null string but rather "not specified"
	}

	public static String getView( int display ) 
	{
		// The bound 5 is the last index of typeStr, so it must grow with the array; any other
		// display shows "Not specified".
		if ( display >= 0 && display <= 5 )
		{
			return new String( typeStr[display] );
		}

		return new String( typeStr[0] );
	}

	// used in the pop-up menu and in the label in the main table.
	public String toFullString()
	{
		// A name with display 4 gives "<name> - View by Volume Label".
		return new String( name + " - View by " + getView() );
	}

	/**
	 * Equality looks only at the name, ignoring case; two types differing only in display count as
	 * equal.
	 */
	public boolean equals( Object o )
	{
		try
		{
			if ( o instanceof DispType )
			{
				if ( null == o )
				{
					return( false );
				}

				// two display types are the same when their names match,
				// ignoring case.
				return name.equalsIgnoreCase(((DispType)o).name );
			}
		}
		catch( Exception e )
		{
		}

		return( false );
	}
}
