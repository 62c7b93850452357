package uts.sdk.modules.hhNativeFilePicker
