// Stand-in for GCM Network Manager's PeriodicTask: a task repeated every period seconds.
package com.google.android.gms.gcm;

public class PeriodicTask {

    public final Class<? extends GcmTaskService> service;
    public final String tag;
    public final long periodSeconds;
    public final boolean persisted;
    public final int requiredNetwork;
    public final boolean requiresCharging;
    public final boolean updateCurrent;

    private PeriodicTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        periodSeconds = builder.periodSeconds;
        persisted = builder.persisted;
        requiredNetwork = builder.requiredNetwork;
        requiresCharging = builder.requiresCharging;
        updateCurrent = builder.updateCurrent;
    }

    public static class Builder {

        private Class<? extends GcmTaskService> service;
        private String tag;
        private long periodSeconds;
        private boolean persisted;
        private int requiredNetwork;
        private boolean requiresCharging;
        private boolean updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /**
         * No check is made here. The real builder throws IllegalArgumentException when the service
         * or tag is missing or the period is not positive, while this one builds a task with null
         * fields or a zero period.
         */
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
