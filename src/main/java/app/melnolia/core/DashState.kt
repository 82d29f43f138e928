package app.melnolia.core

/**
 * État de la mise en place : étape courante et message éventuel.
 */
data class DashState(
    val stage: DashStage = DashStage.Idle,
    /** Message associé à l’étape, s’il y en a un. */
    val message: String? = null,
)
