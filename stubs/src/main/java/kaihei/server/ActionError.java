// Part of the app server stand-in: an inner error answer ({"code":..,"msg":..}).
package kaihei.server;

public class ActionError extends RuntimeException {
    public final String code;

    public ActionError(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
