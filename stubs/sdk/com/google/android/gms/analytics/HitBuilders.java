// Stand-in for the analytics SDK's hit builders: each builds the map of fields it was given.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> fields = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String name, Object value) {
            // Keys are plain names such as "category", unlike Google Analytics, whose hit maps use
            // parameter keys such as "&ec".
            fields.put(name, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("type", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("type", "event");
        }

        public EventBuilder setCategory(String category) { return set("category", category); }

        public EventBuilder setAction(String action) { return set("action", action); }

        public EventBuilder setLabel(String label) { return set("label", label); }

        public EventBuilder setValue(long value) { return set("value", value); }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            set("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) { return set("description", description); }

        public ExceptionBuilder setFatal(boolean fatal) { return set("fatal", fatal); }
    }
}
