/*
 * Names three states of waiting for a partner; unlike the other enums here, the constants carry no
 * wireValue.
 */
package ru.ixnorix.pair.data.model

enum class WaitingPartnerState {
  InviteAvailable,
  PartnerAnswering,
  PartnerUnavailable,
}
