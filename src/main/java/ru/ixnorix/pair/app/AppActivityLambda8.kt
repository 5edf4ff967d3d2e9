/*
 * Adapts an AppViewModel into a no-argument callback that passes the model to one fixed function.
 */
package ru.ixnorix.pair.app

class AppActivityLambda8(val model: AppViewModel) : () -> Any? {
    override fun invoke(): Any? = `$r8$lambda$1Mm_VFunDHEaxYLk_NlC0ySz00Y`(model)

    companion object {
        @JvmStatic
        fun create(model: AppViewModel): AppActivityLambda8 = AppActivityLambda8(model)
    }
}
