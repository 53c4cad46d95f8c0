package in.gov.valberio.faceauth.ui.register;

public final class RegisterForegroundService$InvalidRegisterRequest extends Exception
{
    /**
     * The message is fixed, and no details of the rejected request are carried.
     */
    public RegisterForegroundService$InvalidRegisterRequest() {
        super("Invalid Register request");
    }
}
