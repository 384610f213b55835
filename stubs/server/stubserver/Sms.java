// Stand-in for the SMS gateway: one text message it was asked to deliver.
package stubserver;

public class Sms {
    public String Mobile = "", Content = "", CreateTime = "";
    /** The verification code found in the text (first run of 4-8 digits), "" if none. */
    public String Code = "";
    public long Millis;
    /** Set once reg/lostpass has accepted the code. */
    public boolean Used;
}
