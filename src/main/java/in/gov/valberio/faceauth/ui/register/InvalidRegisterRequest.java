/*
 * Checked exception whose no-argument constructor always sets one fixed message.
 */
package in.gov.valberio.faceauth.ui.register;

public final class InvalidRegisterRequest extends Exception
{
    public InvalidRegisterRequest() {
        super("Invalid Register request");
    }
}
