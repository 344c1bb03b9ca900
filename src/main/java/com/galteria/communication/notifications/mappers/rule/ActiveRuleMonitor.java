/*
 * Watches the rule loader and the assistant-context loader and, when either finishes while the
 * pairing status allows it, rebuilds the mappers for the currently active rules and passes them to
 * the subclass through activeMappersUpdate. Each update pairs the freshly loaded half, rules or
 * contexts, with the other half read from the content resolver at that moment. The same pass
 * switches off and saves rules that are active but disabled or deleted. Callbacks arrive only
 * between register and unregister.
 */
package com.galteria.communication.notifications.mappers.rule;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;

import com.galteria.communication.notifications.mappers.AssistantMapper;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.assistant.rule.RuleLoader;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.bluetooth_status.PairingProgress;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.context.PersonalAssistantContextLoader;
import com.galteria.util.ALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class
        ActiveRuleMonitor
{

    /**
     * Both loaders are created here but stay idle until register starts them.
     */
    public ActiveRuleMonitor(ContentResolver contentResolver, Context context) {
        this.contentResolver = contentResolver;
        this.context = context;
        personalAssistantContextLoader = new PersonalAssistantContextLoader(context);
        ruleLoader = new RuleLoader(context);

        rules = Rule.getAllRules(contentResolver);
    }
    private ContentResolver contentResolver;
    private Context context;

    PersonalAssistantContextLoader personalAssistantContextLoader;
    RuleLoader ruleLoader;
    List<Rule> rules = null;

    /**
     * Reacts to context changes while the pairing status is 5, and also at 7, the status the rule
     * listener checks for, so that rules depending on a context follow it there too.
     */
    private Loader.OnLoadCompleteListener<List<PersonalAssistantContext>> contextChangeMonitor = new Loader.OnLoadCompleteListener<List<PersonalAssistantContext>>() {
        @Override
        public void onLoadComplete(Loader<List<PersonalAssistantContext>> loader, List<PersonalAssistantContext> data)
        {
            ALog.d( "ActiveRuleMonitor: contextChange load complete");
            PairingProgress pairingProgress = PairingProgress.pairingProgress(contentResolver);
            if ( pairingProgress.getPairingStatus() == 5 || pairingProgress.getPairingStatus() == 7 )
                updateActiveRuleMappersWithContexts(data);
        }
    };

    /**
     * Unlike the context listener, rule loads are acted on only at pairing status 7; at any other
     * status the loaded rules are dropped and no update is sent.
     */
    private Loader.OnLoadCompleteListener<List<Rule>> ruleChangeMonitor = new Loader.OnLoadCompleteListener<List<Rule>>() {
        @Override
        public void onLoadComplete(Loader<List<Rule>> loader, List<Rule> data)
        {
            ALog.d( "ActiveRuleMonitor: rulesChange load complete" );
            PairingProgress pairingProgress = PairingProgress.pairingProgress(contentResolver);
            if ( pairingProgress.getPairingStatus() == 7 ) {
                ALog.d("ActiveRuleMonitor: rule load completed and paired to iOS");
                updateActiveRuleMappersWithRules(data);
            }
        }
    };


    /**
     * Pairs the loaded contexts with all rules queried from the provider at call time.
     */
    public void updateActiveRuleMappersWithContexts(List<PersonalAssistantContext> contexts) {
        updateActiveRuleMappers(Rule.getAllRules(contentResolver), contexts);
    }

    public void updateActiveRuleMappersWithRules(List<Rule> rules) {
        updateActiveRuleMappers(rules, PersonalAssistantContext.allRecords(contentResolver));
    }

    /**
     * rules must be non-null, since its size is read for the log and the capacity. Example: for [A
     * enabled and active, B enabled but inactive, C disabled and active], A gets a mapper, B adds
     * mappers for the rules matching the contexts and ends the scan, so C is never reached and
     * stays active in the store.
     */
    protected void updateActiveRuleMappers(List<Rule> rules, List<PersonalAssistantContext> contexts) {
        ALog.d("ActiveRuleMonitor updateActiveRuleMappers called. Number of rules is: %d", rules.size() );
        
        ArrayList<AssistantMapper> activeRuleMappers = new ArrayList<>(rules.size());

        for ( Rule receivedRule : rules ) {
            if ( receivedRule.isEnabled() && !receivedRule.isActive() )
            {
                // An enabled rule that is not yet active: collect every rule matching the current contexts
                List<Rule>activeRules = Rule.activeRulesMatchingContexts(rules, contexts);
                for ( Rule activeRule : activeRules ) {
                    AssistantMapper mapper = getMapperForRule(activeRule);
                    if ( mapper != null ) {
                        ALog.d("ActiveRuleMonitor Adding mapper for rule: %s", activeRule.toString());
                        activeRuleMappers.add(mapper);
                    } else {
                        ALog.e("ActiveRuleMonitor Mapper is null. This should never happen");
                    }
                }

                // Mappers already added for earlier rules remain; later rules are neither mapped
                // nor deactivated.
                break;
            }
            else if ( receivedRule.isEnabled() && !receivedRule.isDeletedKey() ) {
                if ( receivedRule.isActive() ) {
                    AssistantMapper mapper = getMapperForRule(receivedRule);
                    if (mapper != null) {
                        ALog.d("ActiveRuleMonitor Adding mapper for rule: %s", receivedRule.toString() );
                        activeRuleMappers.add(mapper);
                    } else {
                        ALog.e("ActiveRuleMonitor Mapper is null. This should never happen");
                    }
                }
            }
            else {
                // Disabled rules, and active rules marked deleted, land here; an active one is
                // switched off and saved, while an inactive one is left as it is.
                if ( receivedRule.isActive() )
                {
                    receivedRule.setActive(false);
                    receivedRule.save(contentResolver);
                }
            }
        }

        // Called on every pass, even with an empty list, so the subclass gets the full replacement
        // set each time.
        activeMappersUpdate(activeRuleMappers);
    }

    /**
     * Only a rule whose type name equals SilenceNotificationsRule.TYPE_NAME gets a mapper; any
     * other or null type name yields null, which the caller logs as an error.
     */
    private AssistantMapper getMapperForRule(Rule rule) {

        AssistantMapper mapper = null;
        if ( Objects.equals(rule.typeName(), SilenceNotificationsRule.TYPE_NAME) ) {
            mapper = RuleMapperFactory.mapperForRule(rule, context);
        }

        return mapper;
    }

    abstract public void activeMappersUpdate(ArrayList<AssistantMapper> activeRuleMappers);


    /**
     * Each listener is registered before its loader starts, so the first load result reaches it.
     */
    public void register() {
        personalAssistantContextLoader.registerListener(1, contextChangeMonitor);
        personalAssistantContextLoader.startLoading();

        ruleLoader.registerListener(1, ruleChangeMonitor);
        ruleLoader.startLoading();
    }

    /**
     * Stops each loader before detaching its listener.
     */
    public void unregister() {
        personalAssistantContextLoader.stopLoading();
        personalAssistantContextLoader.unregisterListener(contextChangeMonitor);

        ruleLoader.stopLoading();
        ruleLoader.unregisterListener(ruleChangeMonitor);
    }

}
