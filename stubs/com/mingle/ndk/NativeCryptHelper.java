// Stand-in for the missing helper that decodes com.mingle.ndk.Native's hidden constants. No decoder
// is written here: the value is handed back as it is given.
package com.mingle.ndk;

class NativeCryptHelper {
    static String decrypt(String value) {
        return value;
    }
}
