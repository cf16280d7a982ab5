/*
 * A plain tag with two values and no data or behaviour.
 */
package com.prirador.main

/**
 * Which phone hint picker a launcher opens: the Identity API's or the legacy Credentials API's.
 */
enum class PhoneHintLauncherType {
    GoogleIdentity,
    GoogleCredential
}
