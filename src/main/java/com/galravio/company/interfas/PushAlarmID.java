/*
 * Callback handing over one alarm as a JSON object.
 */
package com.galravio.company.interfas;

import org.json.JSONObject;

public interface PushAlarmID {
    void state(JSONObject alarm);
}
