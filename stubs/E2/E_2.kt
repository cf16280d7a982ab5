// Stand-in for the Facebook SDK's logging behaviours (ads and analytics are not rebuilt here).
package E2

enum class E_2 {
    /**
     * The Facebook SDK's own enum defines many more behaviours than this one.
     */
    APP_EVENTS
}
