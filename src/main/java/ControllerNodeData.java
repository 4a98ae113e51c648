/**
 * Node data for one controller: the controller number is stored in the inherited where.lun field,
 * next to the serial number.
 */
class ControllerNodeData extends SubsysNodeData
{
    public int controller;
    public String serialNumber;

    ControllerNodeData(int host, int subsys, int controller, String subId, String serialNumber)
    {
        super(host, subsys, subId);

        this.where.lun = controller;
        this.serialNumber = serialNumber;
    }
}
