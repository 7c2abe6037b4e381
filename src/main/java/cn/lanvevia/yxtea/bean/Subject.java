package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 科目: a parent subject holds its children in data; parent is the back link set on the client.
 */
public class Subject implements Serializable, Cloneable {

    public enum Type {
        NO_LIMIT, OTHER
    }

    public String id;
    public String pid;
    @SerializedName(value = "name", alternate = {"cname"})
    public String name;
    public String icon;
    public List<Subject> data;
    public Subject parent;
    public Type type;

    public Subject() {
    }

    /**
     * Copies id, pid, name, icon, type and parent; data stays null.
     */
    @Override
    public Subject clone() {
        Subject s = new Subject();
        s.id = id;
        s.pid = pid;
        s.name = name;
        s.icon = icon;
        s.type = type;
        s.parent = parent;
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Subject)) return false;
        Subject s = (Subject) o;
        return (id == null ? s.id == null : id.equals(s.id))
                && (name == null ? s.name == null : name.equals(s.name));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }
}
