// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.Wallet, which is not served: its client never reaches a payment service.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API", new ClientBuilder(), new Api.ClientKey<>());

    private Wallet() {
    }

    /**
     * Ignores the activity and options, so the environment set in WalletOptions changes nothing,
     * unlike play-services-wallet, whose client is tied to the activity and uses that environment.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    private static final class ClientBuilder extends Api.AbstractClientBuilder<WalletClient, WalletOptions> {
        @Override
        public WalletClient buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                                        ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new WalletClient(context, looper, settings, callbacks, listener);
        }
    }

    // Binds to a service action nothing offers, so the connection fails as with no payment service.
    private static final class WalletClient extends GmsClient<IInterface> {
        WalletClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            super(context, looper, 4, settings, callbacks, listener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.wallet.standin.IWalletService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.wallet.standin.BIND";
        }
    }
}
