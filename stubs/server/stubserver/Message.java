// Stand-in for the app's server: a message between two users (站内信).
package stubserver;

public class Message {
    public String ID = "", Priority = "0", FromID = "", ToID = "", Title = "", Contents = "";
    public String CreateTime = "", IsRead = "0";
    public boolean DeletedBySender, DeletedByRecipient;
}
