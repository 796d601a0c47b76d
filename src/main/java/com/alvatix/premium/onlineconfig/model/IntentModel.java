/*
 * Holds a serializable description of an Android Intent (target class name, action, data URI and
 * typed extras) and turns it into a real Intent. The fields have no setters, so they are filled
 * from inside the package or by field-level deserialization, and getIntent is the only path that
 * uses them all.
 */
package com.alvatix.premium.onlineconfig.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class IntentModel implements Serializable {


    /**
     * One extra: a key, its value as text, and typeClass naming the type the text is parsed into.
     */
    public static class IntentExtraModel implements Serializable {
        String name;
        String value;
        String typeClass;

        public String getTypeClass() {
            return typeClass;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    String actionName;
    String className;
    String data;
    List<IntentExtraModel> extras;

    public String getData() {
        return data;
    }

    public String getActionName() {
        return actionName;
    }

    public String getClassName() {
        return className;
    }

    public List<IntentExtraModel> getExtras() {
        return extras;
    }

    /**
     * Each part is applied only when it is non-empty, so an all-empty model gives a bare Intent
     * carrying just an empty extras bundle.
     */
    public Intent getIntent(Context context) throws ClassNotFoundException, ActivityNotFoundException {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(className)) {
            // An unknown class name makes Class.forName throw ClassNotFoundException, which goes
            // straight to the caller.
            intent.setClass(context, Class.forName(className));
        }

        if (!TextUtils.isEmpty(actionName)) {
            intent.setAction(actionName);
        }

        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }

        Bundle bundle = new Bundle();
        // A null extras list is skipped; an entry whose typeClass matches none of the six names
        // below is dropped without error.
        if (extras != null) {
            for (IntentExtraModel model :
                    extras) {
                if ("Integer".equals(model.getTypeClass())) {
                    // For example, type "Integer" with value "12" stores putInt(name, 12);
                    // non-numeric text throws NumberFormatException and aborts the whole build.
                    Integer value = Integer.parseInt(model.getValue());
                    bundle.putInt(model.getName(), value);
                } else if ("Long".equals(model.getTypeClass())) {
                    Long value = Long.parseLong(model.getValue());
                    bundle.putLong(model.getName(), value);
                } else if ("String".equals(model.getTypeClass())) {
                    String value = model.getValue();
                    bundle.putString(model.getName(), value);
                } else if ("Boolean".equals(model.getTypeClass())) {
                    // Boolean.parseBoolean never throws: "true" in any case gives true, and
                    // anything else, null included, gives false.
                    Boolean value = Boolean.parseBoolean(model.getValue());
                    bundle.putBoolean(model.getName(), value);
                } else if ("Float".equals(model.getTypeClass())) {
                    Float value = Float.parseFloat(model.getValue());
                    bundle.putFloat(model.getName(), value);
                } else if ("Double".equals(model.getTypeClass())) {
                    Double value = Double.parseDouble(model.getValue());
                    bundle.putDouble(model.getName(), value);
                }
            }
        }
        // Adds the bundle even when it is empty.
        intent.putExtras(bundle);
        return intent;
    }
}
