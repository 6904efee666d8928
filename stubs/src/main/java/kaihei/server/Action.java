// Part of the app server stand-in: one server action.
package kaihei.server;

import com.google.gson.JsonObject;

/**
 * Answers one action: returns the entity's fields (code "000000" and msg "" are added when
 * absent) or throws ActionError for an inner error code.
 */
public interface Action {
    JsonObject handle(Req req);
}
