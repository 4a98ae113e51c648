class ControllerNodeData extends SubsysNodeData
{
    public int controller;
    public String serialNumber;

    ControllerNodeData(int level, int where, int controller, String subId, String serialNumber)
    {
        super(level, where, subId);

        // The controller number is stored in where.lun.
        this.where.lun = controller;
        this.serialNumber = serialNumber;
    }
}
