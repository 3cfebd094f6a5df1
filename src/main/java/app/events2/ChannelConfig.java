/*
 * Describes how an event channel is set up: its listener, media types, ticket, excluded types, URL
 * and token. TicketChannelConfig supplies fixed values, reads the ticket from app settings and
 * builds the URL from a base URL. ChannelConfigBase gives subclasses a default listener of null.
 */
package app.events2;

import com.evrizo.mobile.android.AppSettings;

import java.util.Collections;
import java.util.Set;

public interface ChannelConfig {

    ChannelListener getListener();

    Set<String> getMediaTypes();

    String getTicket();

    Set<String> getExcludedTypes();

    String getUrl();

    String getToken();

    public static class TicketChannelConfig extends ChannelConfigBase {

        String user, baseUrl, token;

        public TicketChannelConfig(String user, String baseUrl, String token) {
            this.baseUrl = baseUrl;
            this.user = user;
            this.token = token;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public Set<String> getMediaTypes() {
            // Always a one-element set, and Collections.singleton makes it immutable.
            return Collections.singleton("im");
        }

        @Override
        public String getTicket() {
            // Read from app settings on each call, so a ticket stored after construction is seen
            // without building a new config.
            return AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
        }

        @Override
        public Set<String> getExcludedTypes() {
            return null;
        }

        @Override
        public String getUrl() {
            // Plain concatenation, so a baseUrl ending in '/' gives a double slash before "mcc".
            return baseUrl + "/mcc/eventchannel";
        }
    }

    public static abstract class ChannelConfigBase implements ChannelConfig {

        @Override
        public ChannelListener getListener() {
            // Subclasses that don't override this have no listener.
            return null;
        }
    }


}
