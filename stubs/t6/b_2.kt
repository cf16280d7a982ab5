// Stand-in for the WhatsApp OTP SDK's error kinds (WhatsApp is an outside app).
package t6

enum class b_2 {
    NOT_FROM_WHATSAPP,
    CODE_MISSING
}
