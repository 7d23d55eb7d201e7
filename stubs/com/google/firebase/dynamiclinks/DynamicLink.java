// Stand-in for Firebase Dynamic Links (Google servers), which no registry here serves. Nothing reaches the
// network: a link is built on the device as the long dynamic link of its parameters, and a "short" link is that long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Query parameters of the long link, set through the parameter builders below. */
    static class Parameters {
        final Map<String, String> values = new LinkedHashMap<>();

        Parameters put(String key, String value) {
            if (value != null) values.put(key, value);
            return this;
        }
    }

    public static final class Builder {
        private final Parameters parameters = new Parameters();
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.values.putAll(androidParameters.values);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.values.putAll(iosParameters.values);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.values.putAll(socialMetaTagParameters.values);
            return this;
        }

        /** The long link: the domain prefix with the parameters as query (link, apn, ibi, st, sd, si). */
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/");
            for (Map.Entry<String, String> entry : parameters.values.entrySet()) builder.appendQueryParameter(entry.getKey(), entry.getValue());
            return new DynamicLink(builder.build());
        }

        /** A completed task whose short link is the long link (no link service to shorten it). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri link = buildDynamicLink().getUri();
            return Tasks.forResult(() -> link);
        }
    }

    public static final class AndroidParameters extends Parameters {
        public static final class Builder {
            private final AndroidParameters parameters = new AndroidParameters();

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public AndroidParameters build() {
                return parameters;
            }
        }
    }

    public static final class IosParameters extends Parameters {
        public static final class Builder {
            private final IosParameters parameters = new IosParameters();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public IosParameters build() {
                return parameters;
            }
        }
    }

    public static final class SocialMetaTagParameters extends Parameters {
        public static final class Builder {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.put("si", imageUrl == null ? null : imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }
}
