// Stand-in for the host server: turns SelectQuery, UpdateQuery and DeleteQuery objects into H2 SQL
// text with JDBC parameters. Identifiers are written upper-case and quoted, which is what H2 makes
// of the unquoted mixed-case names of the schema scripts (and keeps names like VALUE usable).
package com.adventnet.ds.query;

import com.adventnet.persistence.internal.UniqueValueHolder;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class QuerySql {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    private QuerySql() {
    }

    public static String id(String name) {
        return "\"" + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    private static String qualified(String tableAlias, String column) {
        String col = "_ROWID_".equals(column) ? column : id(column);
        return tableAlias == null ? col : id(tableAlias) + "." + col;
    }

    public static QuerySql select(SelectQuery query) throws QueryConstructionException {
        return select(query, query.getSelectColumns());
    }

    /** The query with the given select list (e.g. with "*" expanded by the caller). */
    public static QuerySql select(SelectQuery query, List<Column> columns) throws QueryConstructionException {
        QuerySql s = new QuerySql();
        s.selectInto(query, columns);
        return s;
    }

    public static QuerySql update(UpdateQuery query) throws QueryConstructionException {
        UpdateQueryImpl u = (UpdateQueryImpl) query;
        QuerySql s = new QuerySql();
        if (u.joins.isEmpty()) {
            s.sql.append("UPDATE ").append(id(u.tableName)).append(" SET ");
            String sep = "";
            for (Map.Entry<String, Object> e : u.values.entrySet()) {
                s.sql.append(sep).append(id(e.getKey())).append(" = ");
                s.setValue(e.getValue());
                sep = ", ";
            }
            if (u.criteria != null) {
                s.sql.append(" WHERE ");
                s.criteria(u.criteria);
            }
            return s;
        }
        // H2 has no UPDATE ... JOIN: the joined rows become the source of a MERGE matched on _ROWID_.
        SelectQueryImpl source = new SelectQueryImpl(new Table(u.tableName));
        source.joins.addAll(u.joins);
        source.criteria = u.criteria;
        List<Column> columns = new ArrayList<>();
        columns.add(new Column(u.tableName, "_ROWID_", "__K"));
        int i = 0;
        for (Object v : u.values.values()) {
            if (v instanceof Column) {
                Column c = (Column) ((Column) v).clone();
                c.columnAlias = "__V" + i++;
                columns.add(c);
            }
        }
        s.sql.append("MERGE INTO ").append(id(u.tableName)).append(" \"__T\" USING (");
        s.selectInto(source, columns);
        s.sql.append(") \"__S\" ON (\"__T\"._ROWID_ = \"__S\".\"__K\") WHEN MATCHED THEN UPDATE SET ");
        i = 0;
        String sep = "";
        for (Map.Entry<String, Object> e : u.values.entrySet()) {
            s.sql.append(sep).append(id(e.getKey())).append(" = ");
            if (e.getValue() instanceof Column) {
                s.sql.append("\"__S\".\"__V").append(i++).append('"');
            } else {
                s.setValue(e.getValue());
            }
            sep = ", ";
        }
        return s;
    }

    public static QuerySql delete(DeleteQuery query) throws QueryConstructionException {
        DeleteQueryImpl d = (DeleteQueryImpl) query;
        QuerySql s = new QuerySql();
        s.sql.append("DELETE FROM ").append(id(d.tableName));
        if (!d.joins.isEmpty()) {
            // No DELETE ... JOIN in H2: delete the rows the joined select finds.
            SelectQueryImpl source = new SelectQueryImpl(new Table(d.tableName));
            source.joins.addAll(d.joins);
            source.criteria = d.criteria;
            s.sql.append(" WHERE _ROWID_ IN (");
            s.selectInto(source, List.of(new Column(d.tableName, "_ROWID_")));
            s.sql.append(')');
        } else if (d.criteria != null) {
            s.sql.append(" WHERE ");
            s.criteria(d.criteria);
        }
        return s;
    }

    /** The table alias of the first column a criteria names (the table a bare criteria deletes from). */
    public static String tableOf(Criteria c) {
        return c.operator != null ? tableOf(c.left) : c.column.tableAlias;
    }

    public PreparedStatement prepare(Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql.toString());
        try {
            bind(ps, params);
            return ps;
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    /** Sets the statement's parameters to the values, as JDBC takes them. */
    public static void bind(PreparedStatement ps, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, jdbcValue(values.get(i)));
        }
    }

    /** A value as JDBC takes it: a written UniqueValueHolder gives its id. */
    private static Object jdbcValue(Object v) throws SQLException {
        if (v instanceof UniqueValueHolder) {
            Object id = ((UniqueValueHolder) v).getValue();
            if (id == null) {
                throw new SQLException("The row that generates " + v + " is not written yet");
            }
            return id;
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return v;
    }

    private void selectInto(SelectQuery query, List<Column> columns) throws QueryConstructionException {
        if (!(query instanceof SelectQueryImpl)) {
            throw new QueryConstructionException("Not a SelectQueryImpl: " + query);
        }
        SelectQueryImpl q = (SelectQueryImpl) query;
        boolean distinct = q.distinct;
        for (Column c : columns) {
            distinct |= "DISTINCT".equals(c.function);
        }
        sql.append(distinct ? "SELECT DISTINCT " : "SELECT ");
        if (columns.isEmpty()) {
            sql.append('*');
        }
        String sep = "";
        for (Column c : columns) {
            sql.append(sep);
            sep = ", ";
            column(withoutDistinct(c));
            String label = c.columnAlias != null ? c.columnAlias : c.columnName;
            if (label != null && !"*".equals(c.columnName)) {
                sql.append(" AS ").append(id(label));
            }
        }
        sql.append(" FROM ");
        table(q.baseTable);
        for (Join j : q.joins) {
            sql.append(j.joinType == Join.LEFT_JOIN ? " LEFT OUTER JOIN " : " INNER JOIN ");
            table(j.referencedTable);
            sql.append(" ON ");
            for (int i = 0; i < j.baseColumns.length; i++) {
                sql.append(i > 0 ? " AND " : "").append(qualified(j.baseTable.tableAlias, j.baseColumns[i]))
                        .append(" = ").append(qualified(j.referencedTable.tableAlias, j.referencedColumns[i]));
            }
            if (j.criteria != null) {
                sql.append(j.baseColumns.length > 0 ? " AND " : "");
                criteria(j.criteria);
            } else if (j.baseColumns.length == 0) {
                sql.append("1=1");
            }
        }
        if (q.criteria != null) {
            sql.append(" WHERE ");
            criteria(q.criteria);
        }
        if (q.groupBy != null) {
            sep = " GROUP BY ";
            for (Column c : q.groupBy.columns) {
                if (!c.isAggregate() && !(c instanceof CaseExpression)) {
                    sql.append(sep);
                    column(withoutDistinct(c));
                    sep = ", ";
                }
            }
            if (q.groupBy.having != null) {
                sql.append(" HAVING ");
                criteria(q.groupBy.having);
            }
        }
        sep = " ORDER BY ";
        for (SortColumn sc : q.sortColumns) {
            sql.append(sep);
            String alias = outputAlias(q, columns, sc.column);
            if (alias != null) {
                sql.append(id(alias));
            } else {
                column(withoutDistinct(sc.column));
            }
            sql.append(sc.ascending ? "" : " DESC");
            sep = ", ";
        }
        if (q.range != null) {
            int offset = Math.max(q.range.startIndex - 1, 0);
            if (q.range.numberOfObjects > 0) {
                sql.append(" LIMIT ").append(q.range.numberOfObjects);
            }
            sql.append(offset > 0 ? " OFFSET " + offset : "");
        }
    }

    /** The column under DISTINCT (which the select applies to the whole row), else the column. */
    private static Column withoutDistinct(Column c) {
        return "DISTINCT".equals(c.function) ? (Column) c.args[0] : c;
    }

    /**
     * A sort on Table.COLUMN whose table is not in the query (an outer query over a derived table)
     * sorts on the select column aliased "Table.COLUMN"; null when there is none.
     */
    private static String outputAlias(SelectQueryImpl q, List<Column> columns, Column c) {
        if (c.tableAlias == null || c.function != null || c.operation != null) {
            return null;
        }
        for (Table t : q.getTableList()) {
            if (t.tableAlias.equalsIgnoreCase(c.tableAlias)) {
                return null;
            }
        }
        for (Column s : columns) {
            String label = s.columnAlias != null ? s.columnAlias : s.columnName;
            if ((c.tableAlias + "." + c.columnName).equalsIgnoreCase(label)) {
                return label;
            }
        }
        return null;
    }

    private void table(Table t) throws QueryConstructionException {
        if (t instanceof DerivedTable) {
            sql.append('(');
            SelectQuery sub = ((DerivedTable) t).subQuery;
            selectInto(sub, sub.getSelectColumns());
            sql.append(") ").append(id(t.tableAlias));
        } else {
            sql.append(id(t.tableName));
            if (!t.tableAlias.equalsIgnoreCase(t.tableName)) {
                sql.append(' ').append(id(t.tableAlias));
            }
        }
    }

    private void column(Column c) throws QueryConstructionException {
        if (c instanceof DerivedColumn) {
            SelectQuery sub = ((DerivedColumn) c).subQuery;
            sql.append('(');
            selectInto(sub, sub.getSelectColumns());
            sql.append(')');
        } else if (c instanceof CaseExpression) {
            CaseExpression ce = (CaseExpression) c;
            sql.append("CASE");
            for (Object[] when : ce.whens) {
                sql.append(" WHEN ");
                criteria((Criteria) when[0]);
                sql.append(" THEN ");
                operand(when[1]);
            }
            if (ce.elseValue != null) {
                sql.append(" ELSE ");
                operand(ce.elseValue);
            }
            sql.append(" END");
        } else if (c.operation != null) {
            binary(c.args, c.operation.sql);
        } else if (c.function != null) {
            switch (c.function) {
                case "COUNT": // the host's counts come back as Integer
                    sql.append("CAST(COUNT(");
                    operand(c.args[0]);
                    sql.append(") AS INT)");
                    break;
                case "MAX":
                case "MIN":
                case "SUM":
                    sql.append(c.function).append('(');
                    operand(c.args[0]);
                    sql.append(')');
                    break;
                case "DISTINCT":
                    sql.append("DISTINCT ");
                    operand(c.args[0]);
                    break;
                case "AND":
                    sql.append("BITAND(");
                    operand(c.args[0]);
                    sql.append(", ");
                    operand(c.args[1]);
                    sql.append(')');
                    break;
                case "ADDITION":
                    binary(c.args, "+");
                    break;
                case "MULTIPLICATION":
                    binary(c.args, "*");
                    break;
                case "DIVIDE":
                    binary(c.args, "/");
                    break;
                case "STRING_CONCAT":
                case "STRING_CONCAT_BEFORE_MSSQL_2012":
                    sql.append("CONCAT(");
                    for (int i = 0; i < c.args.length; i++) {
                        sql.append(i > 0 ? ", " : "");
                        operand(c.args[i]);
                    }
                    sql.append(')');
                    break;
                case "ARRAY_STRING_ARRAY_ARG":
                    sql.append("LISTAGG(");
                    operand(c.args[0]);
                    sql.append(", ', ')");
                    break;
                default:
                    throw new QueryConstructionException("Unknown function " + c.function);
            }
        } else if ("*".equals(c.columnName)) {
            sql.append(c.tableAlias == null ? "*" : id(c.tableAlias) + ".*");
        } else {
            sql.append(qualified(c.tableAlias, c.columnName));
        }
    }

    private void binary(Object[] args, String operator) throws QueryConstructionException {
        sql.append('(');
        operand(args[0]);
        sql.append(' ').append(operator).append(' ');
        operand(args[1]);
        sql.append(')');
    }

    /**
     * A value inside an expression. Numbers are written as literals so that the same expression
     * reads the same in SELECT, GROUP BY and ORDER BY; other constants are parameters.
     */
    private void operand(Object v) throws QueryConstructionException {
        if (v instanceof Column) {
            column((Column) v);
        } else if (v instanceof Number) {
            sql.append(new BigDecimal(v.toString()).toPlainString());
        } else {
            param(v);
        }
    }

    private void param(Object v) {
        sql.append('?');
        params.add(v);
    }

    private void setValue(Object v) throws QueryConstructionException {
        if (v instanceof Column) {
            column((Column) v);
        } else if (v == null) {
            sql.append("NULL");
        } else {
            param(v);
        }
    }

    private void criteria(Criteria c) throws QueryConstructionException {
        if (c.operator != null) {
            sql.append('(');
            criteria(c.left);
            sql.append(' ').append(c.operator).append(' ');
            criteria(c.right);
            sql.append(')');
            return;
        }
        int cmp = c.comparator;
        Object v = c.value;
        List<Object> list = Criteria.asList(v);
        boolean fold = !c.caseSensitive
                && (v instanceof String || list != null && list.stream().anyMatch(String.class::isInstance));
        boolean not = cmp == QueryConstants.NOT_IN || cmp == QueryConstants.NOT_EQUAL;
        if (v instanceof DerivedColumn) {
            lhs(c.column, fold);
            sql.append(not ? " NOT IN " : " IN ");
            column((Column) v);
            return;
        }
        if (list != null || cmp == QueryConstants.IN || cmp == QueryConstants.NOT_IN) {
            list = list != null ? list : Collections.singletonList(v);
            if (list.isEmpty()) {
                sql.append(not ? "1=1" : "1=0");
                return;
            }
            lhs(c.column, fold);
            sql.append(not ? " NOT IN (" : " IN (");
            for (int i = 0; i < list.size(); i++) {
                sql.append(i > 0 ? ", " : "");
                Object o = list.get(i);
                param(fold && o instanceof String ? ((String) o).toUpperCase(Locale.ROOT) : o);
            }
            sql.append(')');
            return;
        }
        if (v == null) {
            lhs(c.column, false);
            sql.append(cmp == QueryConstants.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
            return;
        }
        if (cmp == QueryConstants.LIKE || cmp == QueryConstants.CONTAINS) {
            String text = v.toString().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            text = cmp == QueryConstants.LIKE ? text.replace('*', '%') : "%" + text + "%";
            lhs(c.column, !c.caseSensitive);
            sql.append(" LIKE ? ESCAPE '\\'");
            params.add(c.caseSensitive ? text : text.toUpperCase(Locale.ROOT));
            return;
        }
        String op;
        switch (cmp) {
            case QueryConstants.EQUAL: op = " = "; break;
            case QueryConstants.NOT_EQUAL: op = " <> "; break;
            case QueryConstants.GREATER_EQUAL: op = " >= "; break;
            case QueryConstants.GREATER_THAN: op = " > "; break;
            case QueryConstants.LESS_EQUAL: op = " <= "; break;
            case QueryConstants.LESS_THAN: op = " < "; break;
            default: throw new QueryConstructionException("Unknown comparator " + cmp + " in " + c);
        }
        lhs(c.column, fold);
        sql.append(op);
        if (v instanceof Column) {
            lhs((Column) v, fold);
        } else {
            param(fold ? ((String) v).toUpperCase(Locale.ROOT) : v);
        }
    }

    private void lhs(Column c, boolean upper) throws QueryConstructionException {
        sql.append(upper ? "UPPER(" : "");
        column(c);
        sql.append(upper ? ")" : "");
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
