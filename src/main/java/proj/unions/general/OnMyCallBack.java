/*
 * A callback that takes a tag, a code and JSON data, which may be null.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyCallBack
{
    void onReceive(String tag, int code, JSONObject json);
}
