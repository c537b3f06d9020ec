# Stand-in data: the version the stub update server offers; the app's own versionCode, so it is up to date.
1
