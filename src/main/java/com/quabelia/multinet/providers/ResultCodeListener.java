package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCodeHandler;

final class ResultCodeListener extends ResultCodeHandler {
    private MNVShopProvider provider;

    ResultCodeListener(MNVShopProvider vProvider) {
        this.provider = vProvider;
    }

    @Override
    public final void onResultCode(int code) {
        // Negative codes are ignored, and only zero or positive codes reach onConfigLoaded.
        if (code >= 0) {
            MNVShopProvider.onConfigLoaded(this.provider);
        }
    }
}
