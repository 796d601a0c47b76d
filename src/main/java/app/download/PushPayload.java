package app.download;

import com.alvatix.premium.fcm.model.IntentData;
import com.alvatix.premium.fcm.model.NotificationData;
import com.alvatix.premium.fcm.model.PayloadDataType;
import com.alvatix.premium.fcm.model.PayloadExtraDataBase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Locale;
import java.util.Map;

/**
 * A push message's data: "campaign_id", "report_arrive" ("true" to report its arrival), "type"
 * (notification or intent) and "payload", the JSON of a NotificationData or an IntentData.
 */
public class PushPayload {
    public String campaignId;
    public boolean reportArrive;
    public PayloadDataType type;
    public PayloadExtraDataBase extra;

    /** The payload of message, or null when it lacks a known type or a readable payload. */
    public static PushPayload parse(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String type = data.get("type");
        String payload = data.get("payload");
        if (type == null || payload == null) {
            return null;
        }
        PushPayload result = new PushPayload();
        try {
            result.type = PayloadDataType.valueOf(type.toUpperCase(Locale.US));
            result.extra = new Gson().fromJson(payload,
                result.type == PayloadDataType.NOTIFICATION ? NotificationData.class : IntentData.class);
        } catch (IllegalArgumentException | JsonParseException e) {
            return null;
        }
        result.campaignId = data.get("campaign_id");
        result.reportArrive = "true".equals(data.get("report_arrive"));
        return result.extra == null ? null : result;
    }

    @Override
    public String toString() {
        return "PushPayload{campaignId=" + campaignId + ", type=" + type + ", extra=" + extra + "}";
    }
}
