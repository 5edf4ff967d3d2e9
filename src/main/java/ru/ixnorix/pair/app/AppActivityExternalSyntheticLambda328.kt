/*
 * Turns a String into a call of invokeModelString on the captured view model, passing along a
 * Throwable-to-String function that this class never calls itself.
 */
package ru.ixnorix.pair.app

class AppActivityExternalSyntheticLambda328(
  @JvmField val model: AppViewModel,
  @JvmField val function: (Throwable) -> kotlin.String,
) : (String) -> Unit {
  override operator fun invoke(p1: String): kotlin.Unit = invokeModelString(model, function, p1)

  companion object {
    @JvmStatic
    fun create(model: AppViewModel, function: (Throwable) -> kotlin.String):
        AppActivityExternalSyntheticLambda328 = AppActivityExternalSyntheticLambda328(model,
        function)
  }
}
