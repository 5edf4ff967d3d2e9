package ru.ixnorix.pair.app

/** Склонение русских имён по падежам. Имя не на кириллице возвращается как есть (после trim). */
object RuNames {

    private val CYRILLIC = Regex("^[А-Яа-яЁё][а-яё]+(-[А-Яа-яЁё][а-яё]+)?$")
    private val HUSHING = setOf('г', 'к', 'х', 'ж', 'ш', 'ч', 'щ')
    private val CONSONANTS = "бвгджзклмнпрстфхцчшщ".toSet()

    // Особые основы мужских имён. Ключ — имя с заглавной буквы.
    private val MALE_STEMS = mapOf(
        "" to "",
        "" to "",
        "" to "",
        "" to "",
    )

    // Основа для окончания: особая из MALE_STEMS (с регистром первой буквы исходного имени) или само имя.
    private fun stem(clean: String): String {
        val up = clean.replaceFirstChar { it.uppercase() }
        val s = MALE_STEMS[up] ?: return clean
        return if (clean.first().isLowerCase()) s.replaceFirstChar { it.lowercase() } else s
    }

    fun genitive(name: String, gender: String?): String = inflect(name, gender, Case.GENITIVE)
    fun dative(name: String, gender: String?): String = inflect(name, gender, Case.DATIVE)

    /** Винительный: особые окончания, иначе для не-женского рода — как родительный, для женского — без изменений. */
    fun accusative(name: String, gender: String?): String {
        val clean = name.trim()
        if (!CYRILLIC.matches(clean)) return clean
        if ('-' in clean) return clean.split('-').joinToString("-") { accusative(it, gender) }
        if (clean.endsWith("")) return clean.dropLast(1) + ""
        if (clean.endsWith("")) return clean.dropLast(1) + ""
        if (gender != "female") return genitive(clean, gender)
        return clean
    }

    /** Творительный падеж. Двойные имена склоняются по частям. */
    fun instrumental(name: String, gender: String?): String {
        val clean = name.trim()
        if (!CYRILLIC.matches(clean)) return clean
        if ('-' in clean) return clean.split('-').joinToString("-") { instrumental(it, gender) }
        if (clean == "" || clean == "") return clean.dropLast(2) + ""
        val last = clean.lowercase().last()
        val before = clean.lowercase().getOrNull(clean.lowercase().length - 2)
        val stem = clean.dropLast(1)
        val female = gender == "female"
        return when {
            last == 'я' -> stem + ""
            last == 'а' -> stem + if (before in setOf('ж', 'ш', 'ч', 'щ', 'ц')) "" else ""
            last == 'й' && !female -> stem + ""
            last == 'ь' && gender == "male" -> stem + ""
            last == 'ь' && female -> clean + ""
            last in CONSONANTS && !female -> stem(clean) + ""
            else -> clean
        }
    }

    enum class Case { GENITIVE, DATIVE }

    fun inflect(name: String, gender: String?, case: Case): String {
        val clean = name.trim()
        if (!CYRILLIC.matches(clean)) return clean
        if ('-' in clean) return clean.split('-').joinToString("-") { inflect(it, gender, case) }

        val last = clean.lowercase().last()
        val before = clean.lowercase().getOrNull(clean.lowercase().length - 2)
        val stem = clean.dropLast(1)
        val male = gender == "male"
        val female = gender == "female"

        if (clean.lowercase().endsWith("")) return stem + if (case == Case.GENITIVE) "" else ""

        return when {
            last == 'я' -> stem + if (case == Case.GENITIVE) "" else ""
            // На -а: дательный, иначе родительный в зависимости от предпоследней буквы.
            last == 'а' -> stem + when {
                case == Case.DATIVE -> ""
                before !in HUSHING -> ""
                else -> ""
            }
            last == 'й' && !female -> stem + if (case == Case.GENITIVE) "" else ""
            last == 'ь' && male -> stem + if (case == Case.GENITIVE) "" else ""
            last == 'ь' && female -> stem + ""
            // Согласная: не женский род; особые основы — через stem().
            last in CONSONANTS && !female -> stem(clean) + if (case == Case.GENITIVE) "" else ""
            else -> clean
        }
    }
}
