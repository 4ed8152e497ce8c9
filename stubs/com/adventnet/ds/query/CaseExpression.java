// Stand-in for the host server: CASE WHEN criteria THEN value ... ELSE value END.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {

    final List<Object[]> whens = new ArrayList<>();
    Object elseValue;

    public CaseExpression(String columnName) {
        super(null, columnName);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(new Object[] {criteria, value});
    }

    public void elseVal(Object value) {
        elseValue = value;
    }
}
