// Stands in for Firebase Dynamic Links' DynamicLink: Firebase is not served by any registry reachable here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * A dynamic link: a link under the app's link domain that carries the deep link and the apps
 * that open it. Built with {@link Builder}.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    /** Builds a dynamic link. */
    public static final class Builder {

        /** The deep link the dynamic link opens. */
        private Uri link;
        /** The link domain, e.g. {@code https://example.page.link}. */
        private String domainUriPrefix;
        /** The Android app that opens the link, if set. */
        private AndroidParameters androidParameters;
        /** The iOS app that opens the link, if set. */
        private IosParameters iosParameters;

        Builder() {
        }

        /**
         * @param link the deep link the dynamic link opens
         * @return this builder
         */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * @param domainUriPrefix the link domain, e.g. {@code https://example.page.link}
         * @return this builder
         */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * @param parameters the Android app that opens the link
         * @return this builder
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        /**
         * @param parameters the iOS app that opens the link
         * @return this builder
         */
        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        /**
         * Makes the link to share. There is no link-shortening server here, so the link given
         * back is the long dynamic link:
         * {@code <domain prefix>/?link=<deep link>[&apn=<package>][&ibi=<bundle id>]}.
         * @return a task completed with the link, or failed when the link or the domain prefix
         *         has not been set
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException(
                        "Both the link and the domain URI prefix must be set"));
            }
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            StringBuilder longLink = new StringBuilder(prefix)
                    .append("/?link=").append(Uri.encode(link.toString()));
            if (androidParameters != null) {
                longLink.append("&apn=").append(Uri.encode(androidParameters.packageName));
            }
            if (iosParameters != null) {
                longLink.append("&ibi=").append(Uri.encode(iosParameters.bundleId));
            }
            final Uri shortLink = Uri.parse(longLink.toString());
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    /** The Android app that opens a dynamic link. */
    public static final class AndroidParameters {

        /** Package name of the app. */
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        /** Builds {@link AndroidParameters}. */
        public static final class Builder {

            /** Package name of the app. */
            private final String packageName;

            /**
             * Builds the parameters for this app, under its own package name.
             * @throws IllegalStateException when the process has no application yet
             */
            public Builder() {
                packageName = FirebaseApp.getInstance().getApplicationContext().getPackageName();
            }

            /**
             * @return the parameters
             */
            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    /** The iOS app that opens a dynamic link. */
    public static final class IosParameters {

        /** Bundle id of the app. */
        final String bundleId;

        private IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        /** Builds {@link IosParameters}. */
        public static final class Builder {

            /** Bundle id of the app. */
            private final String bundleId;

            /**
             * @param bundleId bundle id of the iOS app
             */
            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            /**
             * @return the parameters
             */
            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
