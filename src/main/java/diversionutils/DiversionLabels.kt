package diversionutils

import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.diversion.model.Diversion
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionLineRules
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionRules

/**
 * Reads the call diversion rules the server returns (one entry per line, each listing its rules by
 * type) and gives the texts the diversion screens show for them.
 */
object DiversionLabels {

    /**
     * The rules of the line with the given order (PRIMARY or SECONDARY), or null when the diversion
     * has no such line.
     */
    fun findLineRules(diversion: Diversion, lineType: UserDiversionLineRules.LineType): UserDiversionLineRules? {
        return diversion.userDiversionLineRules.firstOrNull { it.lineOrderType == lineType }
    }

    fun buildUserDiversionRules(diversion: Diversion, lineType: UserDiversionLineRules.LineType): UserDiversionLineRules? {
        return findLineRules(diversion, lineType)
    }

    /**
     * The number of the first rule of the given type, or null when no rule of that type exists.
     */
    fun getPhoneNumberOfDiversionRule(rules: List<UserDiversionRules>, ruleType: UserDiversionRules.RuleType): String? {
        return rules.firstOrNull { it.diversionRoutingRulesType == ruleType }?.phoneNumber
    }

    /**
     * The number the given line diverts to for the given rule type, or null when the line or the
     * rule is missing.
     */
    fun labelFor(
        lineRules: List<UserDiversionLineRules>,
        lineType: UserDiversionLineRules.LineType,
        ruleType: UserDiversionRules.RuleType
    ): String? {
        val line = lineRules.firstOrNull { it.lineOrderType == lineType } ?: return null
        return getPhoneNumberOfDiversionRule(line.userDiversionRules, ruleType)
    }

    /**
     * Every rule type the diversion lists on any line, in the order of first appearance. NONE is
     * not a rule one can set, so it is left out.
     */
    fun ruleTypes(diversion: Diversion): List<UserDiversionRules.RuleType> {
        return diversion.userDiversionLineRules
            .flatMap { line -> line.userDiversionRules.map { it.diversionRoutingRulesType } }
            .filter { it != UserDiversionRules.RuleType.NONE }
            .distinct()
    }

    /**
     * The rule types that have no number on any line yet, so a new rule can still be created for
     * them.
     */
    fun getAvailableRuleTypes(diversion: Diversion): List<UserDiversionRules.RuleType> {
        return ruleTypes(diversion).filter { ruleType ->
            diversion.userDiversionLineRules.all { line ->
                getPhoneNumberOfDiversionRule(line.userDiversionRules, ruleType).isNullOrEmpty()
            }
        }
    }

    /**
     * The title shown for a rule type, from the diversion_rule_titles array, which lists one title
     * per RuleType in declaration order.
     */
    fun ruleTitle(ruleType: UserDiversionRules.RuleType): String {
        val titles = EvrizoApplication.getInstance().resources.getStringArray(R.array.diversion_rule_titles)
        return titles[ruleType.ordinal]
    }

    /**
     * The server's name for the kind of line (for example "Mobile"); empty when it gave none.
     */
    fun lineTypeLabel(lineType: String?): String {
        return lineType ?: ""
    }
}
