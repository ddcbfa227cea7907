/*
 * Pairs an Identifier with a numeric id to refer to one record. Equality and hashing use both
 * parts. Two derived forms of the id are built with 32-bit murmur3 hashing: a directory-style path
 * and a non-negative number as a string.
 */
package com.gp.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Objects;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.Serializable;

public class InfoId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Identifier idKey;

    private Long id;

    public InfoId(final Identifier idKey, final Long id) {
        this.idKey = idKey;
        // A null id is stored as 0.
        this.id = id == null ? 0L : id;
    }

    public Identifier getIdKey() {
        return idKey;
    }

    public void setIdKey(Identifier idKey) {
        this.idKey = idKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Produces the form "name:id", for example "user:42".
        return this.idKey.name() + ":" + this.id.toString();
    }

    @JsonIgnore
    public String getIdColumn() {
        return this.idKey.idColumn();
    }

    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }

        if (!(other instanceof InfoId)) {
            return false;
        }

        InfoId that = (InfoId) other;

        return Objects.equal(this.idKey, that.idKey) && Objects.equal(this.id, that.id);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.idKey, this.id);
    }

    public String hashPath() {

        HashFunction hfunc = Hashing.murmur3_32();
        HashCode hcode = hfunc.hashLong(this.id);
        // The 4-byte hash prints as 8 hex characters.
        StringBuilder hraw = new StringBuilder(hcode.toString());

        // The loop inserts at offsets 6, 4 and 2 in that order, so each insert falls before the
        // earlier ones and leaves their offsets unchanged. "abcdefgh" becomes "ab/cd/ef/gh" with
        // the platform separator.
        for (int i = 3; i > 0; i--) {
            hraw.insert(i * 2, File.separatorChar);
        }

        return hraw.toString();
    }

    public String hashId() {
        HashFunction hfunc = Hashing.murmur3_32();
        HashCode hcode = hfunc.hashLong(this.id);
        // Masking the sign bit keeps the result zero or positive.
        return String.valueOf(hcode.asInt() & 0x7FFFFFFF);
    }

}
