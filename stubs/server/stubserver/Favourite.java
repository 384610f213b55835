// Stand-in for the app's server: a favourite; CategoryID 1 = shop (InfoID = user ID), 2 = car (InfoID = car ID).
package stubserver;

public class Favourite {
    public String ID = "", UserID = "", CategoryID = "", InfoID = "", Title = "", Url = "", CreateTime = "";
}
