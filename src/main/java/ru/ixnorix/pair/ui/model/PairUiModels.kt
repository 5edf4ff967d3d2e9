/*
 * Holds the fixed Russian consent and terms texts shown to the user as compile-time constants, so
 * every screen uses one shared wording. Each constant stands alone and depends on no runtime
 * state.
 */
package ru.ixnorix.pair.ui.model

const val AGE_AND_TERMS_TEXT = "Мне исполнилось 18 лет. Я принимаю Условия использования и понимаю, что Pair даёт информационный результат для самостоятельного обсуждения, а не медицинское, психологическое или юридическое заключение и не гарантирует конкретный результат."

const val PROCESSING_CONSENT_TEXT = "Согласен(на) на обработку моих ответов для формирования отчёта. Имя необязательно; e-mail не собирается. Новая сессия хранится под случайным идентификатором не более 30 дней, её можно экспортировать или удалить после отчёта."

/**
 * The text tells the user that declining only drops the intimacy question and the rest of the
 * report is unaffected.
 */
const val SENSITIVE_CONSENT_TEXT = "Отдельное согласие: включить в опрос вопрос об интимной сфере (кто в паре — инициатор). Это чувствительные данные; без галочки вопрос просто не будет задан, остальной отчёт не пострадает."

/**
 * Optional analytics consent; the text states that refusing blocks nothing.
 */
const val ANALYTICS_CONSENT_TEXT = "Необязательно: разрешить AppMetrica измерять установки и крупные шаги в приложении. Яндекс может получить технические данные и рекламный идентификатор; Pair не передаёт ответы, имя, код пары, токены или содержание отчёта. Отказ ничего не блокирует. Подробнее: https://consent-info.example/#privacy"

const val AUTH_PROCESSING_CONSENT_TEXT = "Даю отдельное согласие на обработку данных, необходимых для входа, формирования и хранения результата. SMS-провайдер получает только номер телефона и служебные данные доставки кода — без ответов и результата."
