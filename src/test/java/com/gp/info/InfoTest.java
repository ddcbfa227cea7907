/*
 * Checks the mapping of info objects to and from maps keyed in snake case. It covers the builder
 * that assembles such maps from single keys, infos and nested builders. It also covers the weaver,
 * which runs one resolver and then any resolvers it chains, on a wrapped object or on each item of
 * a wrapped collection.
 */
package com.gp.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.common.Identifier;
import com.gp.common.InfoId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InfoTest {

    /**
     * One-table identifier; the id column it names shows up in the base map as user_id.
     */
    enum Tables implements Identifier {
        GP_USER;

        public String schema() {
            return "gp_user";
        }

        public String idColumn() {
            return "user_id";
        }
    }

    public static class UserInfo extends TraceableInfo {
        private String userName;
        private Integer age;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    /**
     * Builds user 42, named bob with trace code t1 and one extra property nick, and leaves age
     * null.
     */
    static UserInfo user() {
        UserInfo info = new UserInfo();
        info.setInfoId(new InfoId(Tables.GP_USER, 42L));
        info.setUserName("bob");
        info.setTraceCode("t1");
        info.setExtraProperties(new HashMap<>(Map.of("nick", "b")));
        return info;
    }

    @Test
    void baseMapAndPropertiesUseSnakeCaseNames() {
        UserInfo info = user();
        Map<String, Object> all = info.toBaseMap();
        // Keys are the field names in snake case, fields of the traceable parent included, plus
        // the identifier's id column. Extra properties such as nick are left out, and the id value
        // is text.
        assertEquals(Set.of("info_id", "user_name", "age", "trace_code", "user_id"), all.keySet());
        assertEquals("42", all.get("user_id"));
        // Naming keys limits the map to just those.
        assertEquals(Map.of("user_name", "bob", "user_id", "42"), info.toBaseMap("user_name", "user_id"));

        // Lookups accept the camelCase or the snake_case name.
        assertEquals("bob", info.getBaseProperty("userName"));
        assertEquals("t1", info.getBaseProperty("trace_code"));
        // A base field that is null yields null despite the default. The default only applies to
        // names that are not base fields, such as nick.
        assertNull(info.getBaseProperty("age", "dft"));
        assertEquals("dft", info.getBaseProperty("nick", "dft"));
        // The setter reports true only for base fields. For nick it reports false, and the extra
        // property keeps "b".
        assertTrue(info.setBaseProperty("age", 30));
        assertEquals(30, info.getAge());
        assertFalse(info.setBaseProperty("nick", "c"));
        assertEquals("b", info.getProperty("nick"));
    }

    @Test
    void dataBuilderTakesKeysInfosAndNestedBuilders() {
        UserInfo info = user();
        // Keys become snake case and a null value becomes an empty string. A lambda fills a nested
        // map. Given an info and names, the builder copies nick from the extra properties and the
        // other names from base fields.
        Map<String, Object> data = new DataBuilder()
            .set("createTime", (Object) null)
            .set("owner", owner -> owner.set("userName", "amy"))
            .set(info, "nick", "user_name", "trace_code")
            .build();
        assertEquals(Map.of("create_time", "", "owner", Map.of("user_name", "amy"), "nick", "b", "user_name", "bob",
            "trace_code", "t1"), data);

        // The cast selects the overload that copies the whole info, so extra properties and the id
        // column are included, and null fields come out as empty strings.
        Map<String, Object> whole = new DataBuilder().set((PlainInfo) info).build();
        assertEquals("b", whole.get("nick"));
        assertEquals("42", whole.get("user_id"));
        assertEquals("", whole.get("age"));
    }

    @Test
    void weaverRunsChainedResolvers() {
        Map<String, Object> params = new ConcurrentHashMap<>();
        DataContext context = new DataContext(params);
        // The leaf chained by the root resolver runs once per item of the wrapped list, appending
        // to each builder in place.
        Collection<StringBuilder> items = DataWeaver.resolveCollect(ctx -> {
            ctx.setNextResolver((DataWeaver.LeafResolver) leaf -> leaf.getHolder(StringBuilder.class).append("!"));
            return DataWeaver.DataWrapper.wrapCollect(List.of(new StringBuilder("a"), new StringBuilder("b")));
        }, context);
        assertEquals(List.of("a!", "b!"), items.stream().map(StringBuilder::toString).collect(Collectors.toList()));

        // The branch sees the wrapped "x" as its holder and writes it into the context's parameter
        // map. Returning null leaves the resolved object as "x".
        String object = DataWeaver.resolveObject(ctx -> {
            ctx.setNextResolver((DataWeaver.BranchResolver<String>) branch -> {
                branch.setParameter("seen", branch.getHolder(String.class));
                return null;
            });
            return DataWeaver.DataWrapper.wrapObject("x");
        }, context);
        assertEquals("x", object);
        assertEquals("x", params.get("seen"));
        // Wrapping a collection where an object is expected is refused.
        assertThrows(UnsupportedOperationException.class,
            () -> DataWeaver.resolveObject(ctx -> DataWeaver.DataWrapper.wrapCollect(List.of("y"))));

        // A leaf chains a leaf that chains a branch: each runs once, on the branch's object.
        List<String> calls = new ArrayList<>();
        DataWeaver.BranchResolver<String> last = d -> {
            calls.add("D" + d.getHolder(String.class));
            return DataWeaver.DataWrapper.wrapObject("z");
        };
        DataWeaver.LeafResolver second = b -> {
            calls.add("B" + b.getHolder(String.class));
            b.setNextResolver(last);
        };
        DataWeaver.resolveObject(ctx -> {
            ctx.setNextResolver((DataWeaver.LeafResolver) a -> {
                calls.add("A" + a.getHolder(String.class));
                a.setNextResolver(second);
            });
            return DataWeaver.DataWrapper.wrapObject("y");
        });
        // Trace: each resolver logs its letter and its holder. All three see "y", so the "z"
        // wrapped by the last branch is never a holder here.
        assertEquals(List.of("Ay", "By", "Dy"), calls);
    }
}
