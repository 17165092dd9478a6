package fun.harshit.studymarkets.insights;

import kotlin.jvm.functions.Function2;

public final class EnvPairFunction implements Function2 {
    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        return InsightsEnv.get(str, str2);
    }
}
