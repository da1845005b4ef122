/*
 * Describes one input argument of a user-selection script scheme: its name, type, description, the
 * paraCt kind and, for that kind, a bound scheme code and name. It is a plain mutable bean whose
 * setters store values unchecked, and toString lists all six fields.
 */
package com.elvivan.bpmn.combination.user.entity;

/**
 * 检索人选择指定人员左边方案入参列表
 * 参数名称
 * 参数类型
 * 参数描述
 * 参数ct:0常量，1检索人方案
 * paraCtBindName：参数ct是1，设置方案代码拼接名字段paraCtBindName
 * paraCtBindKey：参数ct是1，设置方案代码
 */
public class BpmUserScriptArgument
{
	private String paraName;
	private String paraType;
	private String paraDesc;
	/**
	 * Stored as text with no check, so any string is accepted, not only the documented codes.
	 */
	private String paraCt;
	private String paraCtBindName;
	private String paraCtBindKey;

	public String getParaName()
	{
		return paraName;
	}

	public void setParaName(String paraName)
	{
		this.paraName = paraName;
	}

	public String getParaType()
	{
		return paraType;
	}

	public void setParaType(String paraType)
	{
		this.paraType = paraType;
	}

	public String getParaDesc()
	{
		return paraDesc;
	}

	public void setParaDesc(String paraDesc)
	{
		this.paraDesc = paraDesc;
	}

	public String getParaCt()
	{
		return paraCt;
	}

	public void setParaCt(String paraCt)
	{
		this.paraCt = paraCt;
	}

	public String getParaCtBindName()
	{
		return paraCtBindName;
	}

	public void setParaCtBindName(String paraCtBindName)
	{
		this.paraCtBindName = paraCtBindName;
	}

	public String getParaCtBindKey()
	{
		return paraCtBindKey;
	}

	public void setParaCtBindKey(String paraCtBindKey)
	{
		this.paraCtBindKey = paraCtBindKey;
	}

	@Override
	public String toString()
	{
		// A null field prints inside quotes, e.g. paraName='null', so it looks the same as the
		// text "null".
		return "BpmUserScriptArgument{" +
				"paraName='" + paraName + '\'' +
				", paraType='" + paraType + '\'' +
				", paraDesc='" + paraDesc + '\'' +
				", paraCt='" + paraCt + '\'' +
				", paraCtBindName='" + paraCtBindName + '\'' +
				", paraCtBindKey='" + paraCtBindKey + '\'' +
				'}';
	}
}
