/*
 * Receives which dialog button was pressed, positive or negative.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyClickedListener
{
    void onPositive(JSONObject data);

    void onNegative(JSONObject data);
}
