package com.baidu.security.avp.api.model;

/**
 * 安卓系统漏洞风险的类。记录漏洞风险的编号和名称
 *
 */
public class AvpVulnRisk implements Comparable {

    private String name;// 系统漏洞的名称
    private int vulnId;// 系统漏洞的编号

    public AvpVulnRisk(String name, int vulnId) {
        this.name = name;
        this.vulnId = vulnId;
    }

    /**
     * Orders by vulnId ascending. The subtraction can overflow for ids far apart, such as a
     * negative id against a large positive one, and then gives the wrong sign.
     */
    @Override
    public int compareTo(Object another) {

        return this.vulnId - ((AvpVulnRisk) another).vulnId;
    }

    /**
     * Two risks are equal when their vulnIds match, whatever their names; hashCode is
     * derived from vulnId to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AvpVulnRisk && vulnId == ((AvpVulnRisk) o).vulnId) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return vulnId;
    }

    /**
     * 获取系统漏洞的名称
     *
     * @return 系统漏洞的名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取系统漏洞的编号
     *
     * @return 系统漏洞的编号
     */
    public int getVulnId() {
        return vulnId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVulnId(int vulnId) {
        this.vulnId = vulnId;
    }
}
