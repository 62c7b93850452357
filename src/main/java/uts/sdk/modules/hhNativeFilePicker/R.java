package uts.sdk.modules.hhNativeFilePicker;

public final class R {

    private R() {}
}
