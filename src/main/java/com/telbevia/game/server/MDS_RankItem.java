/*
 * Read-only holder for one top-list entry. MDS_Rank.createRankItem fills it from the server's JSON
 * fields, and it reaches callers through onRankListUpdateFinished.
 */
package com.telbevia.game.server;

public class MDS_RankItem 
{
	private int m_userID = 0;
	private String m_loginID = "";
	private String m_userName = "";
	private String m_nickName = "";
	private int m_score = 0;
	private String m_content = "";
	private long m_createTime = 0;
	/**
	 * Position as reported in the server's ranking field, not derived from the entry's place in
	 * the list.
	 */
	private int m_ranking = 0;
	
	public MDS_RankItem(int userID, String loginID, String userName, String nickName, int score,
			String content, long createTime, int ranking) 
	{
		m_userID = userID;
		m_loginID = loginID;
		m_userName = userName;
		m_nickName = nickName;
		m_score = score;
		m_content = content;
		m_createTime = createTime;
		m_ranking = ranking;
	}
	public int getUserID() {
		return m_userID;
	}
	public String getLoginID() {
		return m_loginID;
	}
	public String getUserName() {
		return m_userName;
	}
	public String getNickName() {
		return m_nickName;
	}
	public int getScore() {
		return m_score;
	}
	public String getContent() {
		return m_content;
	}
	public long getCreateTime() {
		return m_createTime;
	}
	public int getRanking() {
		return m_ranking;
	}
}
