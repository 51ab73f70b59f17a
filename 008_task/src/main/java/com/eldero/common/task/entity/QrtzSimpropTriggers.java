/*
 * Maps a task_simprop_triggers row to a serializable bean, with a plain getter and setter for each
 * field. It holds three identifying not-null strings, followed by generically named slots for
 * string, integer, long, decimal and flag values, two or three of each kind. The slot names say
 * nothing about meaning, so what each slot holds is decided by the code that reads and writes the
 * row.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 实体类 : QRTZ_SIMPROP_TRIGGERS 任务触发器的扩展配置
 * 
 */
@Table(name="task_simprop_triggers")
public class QrtzSimpropTriggers 
        implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only these three columns are declared not null; all eleven property slots below may be null.
     */
    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;          
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;        
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group;       
    
    /**
     * Each string slot allows up to 512 characters, wider than any of the name columns here.
     */
    @Column(type=ColumnType.VARCHAR, length=512)
    private String str_prop_1;          
    
    @Column(type=ColumnType.VARCHAR, length=512)
    private String str_prop_2;          
    
    @Column(type=ColumnType.VARCHAR, length=512)
    private String str_prop_3;          
    
    /**
     * Integer rather than int, so an unused slot stays null instead of reading as 0.
     */
    @Column(type=ColumnType.INT)
    private Integer int_prop_1;         
    
    @Column(type=ColumnType.INT)
    private Integer int_prop_2;         
    
    /**
     * BIGINT slots use BigInteger; a value outside the signed 64-bit range is accepted by this
     * field but not by a BIGINT column.
     */
    @Column(type=ColumnType.BIGINT)
    private BigInteger long_prop_1;          
    
    @Column(type=ColumnType.BIGINT)
    private BigInteger long_prop_2;          
    
    /**
     * Declared DOUBLE with length 13 and decimalLenght 4 but held as BigDecimal, so this class
     * does not hold the scale of a value set here to those four places.
     */
    @Column(type=ColumnType.DOUBLE, length=13, decimalLenght=4)
    private BigDecimal dec_prop_1;      
    
    @Column(type=ColumnType.DOUBLE, length=13, decimalLenght=4)
    private BigDecimal dec_prop_2;      
    
    /**
     * Flag slots are one-character VARCHARs, kept as Strings like the flag columns of the job
     * details entity.
     */
    @Column(type=ColumnType.VARCHAR, length=1)
    private String bool_prop_1;         
    
    @Column(type=ColumnType.VARCHAR, length=1)
    private String bool_prop_2;         

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getTrigger_name() {
        return trigger_name;
    }

    public void setTrigger_name(String trigger_name) {
        this.trigger_name = trigger_name;
    }

    public String getTrigger_group() {
        return trigger_group;
    }

    public void setTrigger_group(String trigger_group) {
        this.trigger_group = trigger_group;
    }

    public String getStr_prop_1() {
        return str_prop_1;
    }

    public void setStr_prop_1(String str_prop_1) {
        this.str_prop_1 = str_prop_1;
    }

    public String getStr_prop_2() {
        return str_prop_2;
    }

    public void setStr_prop_2(String str_prop_2) {
        this.str_prop_2 = str_prop_2;
    }

    public String getStr_prop_3() {
        return str_prop_3;
    }

    public void setStr_prop_3(String str_prop_3) {
        this.str_prop_3 = str_prop_3;
    }

    public Integer getInt_prop_1() {
        return int_prop_1;
    }

    public void setInt_prop_1(Integer int_prop_1) {
        this.int_prop_1 = int_prop_1;
    }

    public Integer getInt_prop_2() {
        return int_prop_2;
    }

    public void setInt_prop_2(Integer int_prop_2) {
        this.int_prop_2 = int_prop_2;
    }

    public BigInteger getLong_prop_1() {
        return long_prop_1;
    }

    public void setLong_prop_1(BigInteger long_prop_1) {
        this.long_prop_1 = long_prop_1;
    }

    public BigInteger getLong_prop_2() {
        return long_prop_2;
    }

    public void setLong_prop_2(BigInteger long_prop_2) {
        this.long_prop_2 = long_prop_2;
    }

    public BigDecimal getDec_prop_1() {
        return dec_prop_1;
    }

    public void setDec_prop_1(BigDecimal dec_prop_1) {
        this.dec_prop_1 = dec_prop_1;
    }

    public BigDecimal getDec_prop_2() {
        return dec_prop_2;
    }

    public void setDec_prop_2(BigDecimal dec_prop_2) {
        this.dec_prop_2 = dec_prop_2;
    }

    public String getBool_prop_1() {
        return bool_prop_1;
    }

    public void setBool_prop_1(String bool_prop_1) {
        this.bool_prop_1 = bool_prop_1;
    }

    public String getBool_prop_2() {
        return bool_prop_2;
    }

    public void setBool_prop_2(String bool_prop_2) {
        this.bool_prop_2 = bool_prop_2;
    }

}
