/*
 * Adapts an AppViewModel into a String callback, forwarding the model and then the string to one
 * fixed function.
 */
package ru.ixnorix.pair.app

class AppActivityLambda9(val model: AppViewModel) : (String) -> Any? {
    override fun invoke(p1: String): Any? = `$r8$lambda$KEdDRLq7NTpmXzPMDreWNtxygCI`(model, p1)

    companion object {
        @JvmStatic
        fun create(model: AppViewModel): AppActivityLambda9 = AppActivityLambda9(model)
    }
}
