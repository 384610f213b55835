// Stand-in for the app's server: a complaint or suggestion sent from the app.
package stubserver;

public class Feedback {
    public String ID = "", UserID = "", Contents = "", CreateTime = "";
}
