/*
 * Gives app code one access point to four shared request objects. The nested Tornevel class keeps
 * them in private static fields that only its setters write. Each accessor below calls its class's
 * registerInstance when the field is still null, then returns the field, so the first call creates
 * the object on demand. ServiceHttp.registerInstance stores its instance through setServiceHttp,
 * which is why that accessor's final read is non-null.
 */
package com.tornevel.lenglian.common.http;

public class HttpManager {

    public static class Tornevel {
        private static UserHttp userHttp;
        private static WorkHttp workHttp;
        private static ServiceHttp serviceHttp;
        private static BusyHttp busyHttp;

        public static void setUserHttp(UserHttp userHttp) {
            Tornevel.userHttp = userHttp;
        }

        public static void setWorkHttp(WorkHttp workHttp) {
            Tornevel.workHttp = workHttp;
        }

        public static void setServiceHttp(ServiceHttp serviceHttp) {
            Tornevel.serviceHttp = serviceHttp;
        }

        public static void setBusyHttp(BusyHttp busyHttp) {
            Tornevel.busyHttp = busyHttp;
        }
    }

    /**
     * 用户接口
     */
    public static UserHttp UserHttp() {
        if (Tornevel.userHttp == null) {
            UserHttp.registerInstance();
        }
        return Tornevel.userHttp;
    }

    /**
     * 作业接口
     */
    public static WorkHttp WorkHttp() {
        if (Tornevel.workHttp == null) {
            WorkHttp.registerInstance();
        }
        return Tornevel.workHttp;
    }

    /**
     * 服务接口
     */
    public static ServiceHttp ServiceHttp() {
        if (Tornevel.serviceHttp == null) {
            ServiceHttp.registerInstance();
        }
        return Tornevel.serviceHttp;
    }

    /**
     * 组群接口
     */
    public static BusyHttp BusyHttp() {
        if (Tornevel.busyHttp == null) {
            BusyHttp.registerInstance();
        }
        return Tornevel.busyHttp;
    }

}
