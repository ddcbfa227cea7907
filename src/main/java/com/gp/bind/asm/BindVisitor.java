/*
 * Collects what BindInspector needs from one class file. ClassReader calls visitAnnotation for
 * class annotations and visitField for each field, and the nested visitors write the component
 * annotation's priority, type and key into this visitor and each field's autowire data into
 * autowires. The fields are read only after accept returns.
 */
package com.gp.bind.asm;

import com.google.common.collect.Lists;
import com.gp.common.TriPair;

import java.util.List;
import java.util.Objects;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

class BindVisitor extends ClassVisitor {
  Integer priority;
  String key, type;
  public BindVisitor() {
    super(Opcodes.ASM9);
  }

  boolean isBeanCompo = false;
  List<TriPair<String, String,String>> autowires = Lists.newArrayList();

  @Override
  public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
    if("Lcom/gp/bind/BindComponent;".equals(desc)) {
      isBeanCompo = true;
      return new AnnoCompoVisitor();
    }
    return null;
  }

  @Override
  public FieldVisitor visitField(int access, String name, String desc,
      String signature, Object value) {
    // Converts the descriptor to a Java name, e.g. "Ljava/lang/String;" to "java.lang.String" and
    // "I" to "int".
    String type = Type.getType(desc).getClassName();
    return new FieldBindVisitor(type);
  }

  class AnnoCompoVisitor extends AnnotationVisitor{
    public AnnoCompoVisitor() {
      super(Opcodes.ASM9);
    }

    public void visit(String name, Object value) {
      if(Objects.equals(name, "priority")) {
        BindVisitor.this.priority = (Integer)value;
      }else if(Objects.equals(name, "type")) {
        // Class-valued annotation elements arrive as ASM Type objects, hence the cast.
        Type _type = (Type)value;
        BindVisitor.this.type = _type.getClassName();
      }else if(Objects.equals(name, "key")) {
        BindVisitor.this.key = (String)value;
      }
    }
  } 
  
  class FieldBindVisitor extends FieldVisitor{
    String clazz, type, key;
    public FieldBindVisitor(String clazz) {
      super(Opcodes.ASM9);
      this.clazz = clazz;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
      if(Objects.equals(desc, "Lcom/gp/bind/BindAutowired;")) {
        return new AnnoBindVisitor();
    } 
    return null;
  }

  @Override
  public void visitEnd() {
    autowires.add(TriPair.newPair(clazz, key, type));
  }
  class AnnoBindVisitor extends AnnotationVisitor{
    public AnnoBindVisitor() {
      super(Opcodes.ASM9);
    }

    public void visit(String name, Object value) {
      if(Objects.equals(name, "key")) {
        FieldBindVisitor.this.key = (String) value;
      } else if(Objects.equals(name, "type")) {
        Type _type = (Type)value;
        FieldBindVisitor.this.type = _type.getClassName();
      }
    }
  }
}
}
