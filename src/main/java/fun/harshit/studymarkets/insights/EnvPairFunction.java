package fun.harshit.studymarkets.insights;

import functions.Binary;

public final class EnvPairFunction implements Binary {
    @Override // functions.Binary
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        return InsightsEnv.get(str, str2);
    }
}
