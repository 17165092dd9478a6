/*
 * Casts two callback arguments to String and forwards them as key and value to
 * InsightsEnv.ignorePut.
 */
package fun.harshit.studymarkets.insights;

import kotlin.jvm.functions.Function2;

public final class EnvPairFunction implements Function2 {
    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        String key = (String) p1;
        String value = (String) p2;
        return InsightsEnv.ignorePut(key, value);
    }
}
