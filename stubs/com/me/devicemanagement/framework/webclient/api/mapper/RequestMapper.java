// Stand-in for the host server: the parsed request of a list-view API call (which view it asks for).
package com.me.devicemanagement.framework.webclient.api.mapper;

public class RequestMapper {

    public static class Entity {

        public static class Request {

            private final ViewConfiguration viewConfiguration;

            public Request(ViewConfiguration viewConfiguration) {
                this.viewConfiguration = viewConfiguration;
            }

            public ViewConfiguration getViewConfiguration() {
                return viewConfiguration;
            }

            public static class ViewConfiguration {

                private final String cvName;

                public ViewConfiguration(String cvName) {
                    this.cvName = cvName;
                }

                public String getCvName() {
                    return cvName;
                }
            }
        }
    }
}
