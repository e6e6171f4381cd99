/*
 * Loads entities in two steps: first a list of primary-key maps from searchPkHash, then full
 * objects from those keys through listPojoByPkHash. singlePojo takes the first result of
 * searchPojo. Both searchPojo overloads go through the same pair of calls, and the paged one also
 * carries the paging details into a new result. getPkMapper builds a row mapper that reads only
 * the entity mapper's key columns, so each row becomes a map from field name to key value.
 */
package com.pelmevia.common.dao;

import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.common.dao.mapper.RBaseMapper;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 先取主键，再取值。
 *
 * @param <T>
 */
public abstract class PkGetBaseDao<T> extends BaseDao<T> {
    public T singlePojo(String condition, Object[] params) {
        // Start 0 and end 1 ask for at most one row.
        List<T> list = searchPojo(condition, params, null, 0, 1);
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    public List<T> searchPojo(String condition, Object[] params, String order, int start, int end) {
        //先查询 主键
        List<HashMap<String, Object>> keys = searchPkHash(condition, params, order, start, end);

        return listPojoByPkHash(keys);
    }

    public PagerResult<List<T>> searchPojo(String condition, Object[] params, String orderCnd, PagerInfo pager) {
        PagerResult<List<HashMap<String, Object>>> kpi = searchPkHash(condition, params, orderCnd, pager);
        // The result is built from the key page first so its paging details carry over; its
        // payload is then replaced by the loaded objects.
        PagerResult<List<T>> pr = new PagerResult<List<T>>(kpi);
        pr.setObj(listPojoByPkHash(kpi.getObj()));
        return pr;
    }

    protected RBaseMapper<HashMap<String, Object>> getPkMapper() {
        final BaseMapper<T> mapper = getMapper();
        // The entity mapper is captured once, so table name, key list and column-to-field mapping
        // all come from the same subclass mapper.
        RBaseMapper<HashMap<String, Object>> pkMapper = new RBaseMapper<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                // getPojo returns a new map, so each row gets its own map.
                HashMap<String, Object> data = getPojo();
                List<String> fields = getColumnFields();
                Hashtable<String, String> mapping = mapper.getDbColumnFieldMapping();
                for (String v : fields) {
                    try {
                        // The map is keyed by the field name that the column maps to. A column
                        // that fails to read is skipped silently, leaving its entry out.
                        data.put(mapping.get(v), rs.getObject(v));
                    } catch (Exception e) {
                    }


                }
                return data;
            }

            @Override
            public String getTableName() {
                return mapper.getTableName();
            }

            @Override
            public HashMap<String, Object> getPojo() {
                return new HashMap<String, Object>();
            }

            @Override
            public List<String> getColumnFields() {
                ArrayList<String> columns = new ArrayList<String>();
                // The key column setting is split on commas with no trimming, so "id,ver" gives
                // ["id", "ver"] but "id, ver" keeps the leading space on " ver".
                for (String pk : mapper.getPKColumn().split(",")) {
                    columns.add(pk);
                }

                return columns;
            }

            @Override
            public HashMap<String, Object> copyData(Map<String, Object> dataHash, HashMap<String, Object> t) {
                List<String> columns = getColumnFields();
                Hashtable<String, String> mapping = mapper.getDbColumnFieldMapping();
                for (String v : columns) {
                    // Only key fields are copied, and dataHash is looked up by field name, not by
                    // column name.
                    t.put(mapping.get(v), dataHash.get(mapping.get(v)));
                }
                return t;
            }
        };
        return pkMapper;
    }

}
