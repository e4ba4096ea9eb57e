/*
 * Turns XML-bound response objects into client values: accounts, names, sessions, notes and
 * auto-login keys. Session conversion calls the account, notes and strong-auth helpers, and
 * account conversion calls name conversion. All methods are static and share no state.
 */
package ru.hh.hhid.proto;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.hh.hhid.client.HhidAccount;
import ru.hh.hhid.client.HhidName;
import ru.hh.hhid.client.HhidSession;
import ru.hh.hhid.client.Note;
import ru.hh.hhid.client.StrongAuthStatus;
import ru.hh.hhid.util.EncodingUtils;

public class Unmarshallers {

    /**
     * Returns a lazy Guava view, so each account is converted on iteration, and again on every
     * later iteration, since the view does not cache.
     */
    public static Iterable<HhidAccount> toAccounts(XmlAccountsResponse accs) {
        return Iterables.transform(accs.accounts, new Function<XmlAccountResponse, HhidAccount>() {

            @Override
            public HhidAccount apply(XmlAccountResponse from) {
                return toAccount(from);
            }
        });
    }

    public static Map<Long, String> toAutoLoginKey(XmlAutoLoginKeys xmlAutoLoginKeys) {
        // A missing key list gives an empty immutable map, not null.
        if (xmlAutoLoginKeys.autoLoginKeys == null) { return Collections.<Long, String> emptyMap(); }
        Map<Long, String> hhidToKeyMap = new HashMap<Long, String>(xmlAutoLoginKeys.autoLoginKeys.size());
        for (XmlAutoLoginKey xmlAutoLoginKey : xmlAutoLoginKeys.autoLoginKeys) {
            // Each key is stored after EncodingUtils encodes it. If an hhid appears twice, its
            // last key wins.
            hhidToKeyMap.put(xmlAutoLoginKey.hhid, EncodingUtils.encodeAndEscapeBase64(xmlAutoLoginKey.key));
        }
        return hhidToKeyMap;
    }

    public static HhidAccount toAccount(XmlAccountResponse acc) {
        return new HhidAccount(
                acc.hhid,
                acc.disabled != null && acc.disabled,
                acc.email,
                toName(acc.name),
                acc.creationTime,
                acc.lastModificationTime,
                acc.lastActivityTime,
                acc.externalId);
    }

    public static HhidName toName(XmlName name) {
        if (name == null) {
            // An absent name becomes three empty strings, so the account never holds a null name.
            return new HhidName("", "", "");
        }
        return new HhidName(
                name.first,
                name.mid,
                name.last
                );
    }

    public static HhidSession toSession(XmlSessionResponse sess) {
        Map<String, Note> notes = toNotes(sess);
        // The account is null when the response has none. The notes map and strong-auth status are
        // never null.
        return new HhidSession(sess.account == null ? null : toAccount(sess.account), notes, toStrongAuth(sess));
    }

    private static StrongAuthStatus toStrongAuth(XmlSessionResponse sess) {
        if (sess.strongAuth == null) {
            return new StrongAuthStatus();
        }
        return new StrongAuthStatus(sess.strongAuth.secondsLeft);
    }

    private static Map<String, Note> toNotes(XmlSessionResponse sess) {
        if (sess.notes == null) {
            return ImmutableMap.<String, Note> of();
        }
        Map<String, Note> notes = Maps.newHashMapWithExpectedSize(sess.notes.size());
        for (XmlNote n : sess.notes) {
            // Notes sharing a key overwrite earlier ones, so the last note wins.
            notes.put(n.key, new Note(toSource(n.source), n.value));
        }
        return notes;
    }
    
    public static Note.Source toSource(XmlNote.Source source) {
        // A null source makes the switch throw NullPointerException. An unmapped constant reaches
        // the default and throws IllegalArgumentException.
        switch (source) {
        case ACCOUNT: return Note.Source.ACCOUNT;
        case BROWSER: return Note.Source.BROWSER;
        case SESSION: return Note.Source.SESSION;
        default: throw new IllegalArgumentException();
        }
    }
}
