/*
 * A serializable course record that holds a name, a Sheet, a list of students, a teacher, a class
 * size and Wi-Fi details. Each constructor fills a different subset of these fields and leaves the
 * rest null or zero; setters fill them later. The students list is stored and returned as the same
 * reference, so outside changes to it alter this course's equality and hash.
 */
package com.dranovan.student.ckeckinclasses;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Course implements Serializable {
    private String name;
    private Sheet sheet;
    private List<Student> students;
    private String teacher;
    private int classSize;
    private String wifiName;
    private String wifiKey;

    public Course() {
    }

    public Course(String name, List<Student> students) {
        this.name = name;
        this.students = students;
    }

    public Course(String name, Sheet sheet, List<Student> students) {
        this.name = name;
        this.sheet = sheet;
        this.students = students;
    }

    public Course(String name, Sheet sheet, List<Student> students, String teacher) {
        this.name = name;
        this.sheet = sheet;
        this.students = students;
        this.teacher = teacher;
    }

    /**
     * With two trailing strings, this overload sets the Wi-Fi name and key and leaves teacher
     * null; with a string and an int, the next overload sets teacher and classSize instead.
     */
    public Course(String name, Sheet sheet, List<Student> students, String wifiName, String wifiKey) {
        this.name = name;
        this.sheet = sheet;
        this.students = students;
        this.wifiName = wifiName;
        this.wifiKey = wifiKey;
    }

    public Course(String name, Sheet sheet, List<Student> students, String teacher, int classSize) {
        this.name = name;
        this.sheet = sheet;
        this.students = students;
        this.teacher = teacher;
        this.classSize = classSize;
    }

    public int getClassSize() {
        return classSize;
    }

    public void setClassSize(int classSize) {
        this.classSize = classSize;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    public void setWifiKey(String wifiKey) {
        this.wifiKey = wifiKey;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    /**
     * Both labels are swapped against the fields: "Course" shows the sheet's name and "Lesson"
     * shows this course's name. The sheet must be non-null, or getSheet().getName() throws a
     * NullPointerException.
     */
    @Override
    public String toString() {
        return "Course: " + getSheet().getName() + "\nLesson: " + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Course course = (Course) o;

        // classSize is not part of equality
        return Objects.equals(name, course.name) && Objects.equals(sheet, course.sheet) && Objects.equals(students, course.students) && Objects.equals(wifiName, course.wifiName) && Objects.equals(wifiKey, course.wifiKey) && Objects.equals(teacher, course.teacher);
    }

    /**
     * Hashes exactly the six fields that equals compares, so equal courses, including those that
     * differ only in classSize, get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, sheet, students, wifiName, wifiKey, teacher);
    }

}
