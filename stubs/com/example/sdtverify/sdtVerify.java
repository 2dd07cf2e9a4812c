package com.example.sdtverify;

// Stand-in for the card environment library: it keeps the environment's path.

public class sdtVerify {

    private static String envPath;

    public static void setEnvPath(String path) {
        envPath = path;
    }
}
