package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXJobFailedException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXResultParseException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJobCreateParam;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EMC VNX Storage Provider
 * Job related APIs
 *
 */
public class EMCVNXProviderJob {

	/**
	 * For log
	 */
	private static final Logger logger =
			LoggerFactory.getLogger(EMCVNXProviderJob.class);

	/*
	 * Jackson Mapper, reusable and thread-safe
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Get a list of jobs from emcvnx Unisphere server
	 * @param client EMC VNX UI client
	 * @return a list of jobs
	 */
	public EMCVNXJob[] getJobs(EMCVNXClient client){
		
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		return conn.getObjectList("job", EMCVNXJob.class, null, false)
				.toArray(new EMCVNXJob[0]);
	}
	
	
	
	/**
	 * Get a job using its id
	 * @param client EMC VNX UI client
	 * @param jobId id of a job
	 * @return a job
	 */
	public EMCVNXJob getJob(EMCVNXClient client, String jobId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		return conn.getObject("job", jobId, EMCVNXJob.class);
	}
	
	
	/**
	 * Create an EMC VNX job through EMC VNX UI
	 * @param client EMC VNX UI client
	 * @param param create parameters
	 * @return a job
	 */
	public EMCVNXJob createJob(EMCVNXClient client,
			EMCVNXJobCreateParam param){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		return conn.createObject("job", param, EMCVNXJob.class);
	}
	
	
	
	/**
	 * Cancel a job by deleting it
	 * @param client EMC VNX Storage Provider client
	 * @param jobId id of the job
	 */
	public void cancelJob(EMCVNXClient client, String jobId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		conn.deleteObject("job", jobId);
	}
	
	/**
	 * Delete a job
	 * @param client EMC VNX Storage Provider client
	 * @param jobId id of the job
	 */
	public void deleteJob(EMCVNXClient client, String jobId){
		EMCVNXConnection conn =
			    (EMCVNXConnection)client.getConnection();
		conn.deleteObject("job", jobId);
	}
	
	/**
	 * Parse JsonNode, return its "id" value
	 * if cannot parse, return null
	 * @param paramOutput paramOutput of JSON 
	 * @return the id as String; if cannot parse, return null
	 */
	private String getEMCVNXJobOutputId(JsonNode paramOutput){
		String idResult = null;
		if (paramOutput == null){
			return null;
		}
		JsonNode idJsonNode = paramOutput.get("id");
		if (idJsonNode == null){
			return null;
		}
		idResult = idJsonNode.textValue();
		return idResult;
	}
	
	/**
	 * transfer EMCVNXJob's JobStateEnum attribute into ECX String
	 * @param jobStat EMCVNX Job's JobStateEnum attribute such as Completed
	 * @return ECX String for job status
	 */
	private String emcvnxJobStatusToECXJobStatusString(EMCVNXGlobalEnum.JobStateEnum jobStat){
		String result;
		// jobStat must not be null, because a switch on a null enum throws NullPointerException.
		switch(jobStat){
		  // Unknown, Suspended and Completed_With_Problems are all reported as Failed, so callers
		  // only ever see Failed, Completed or Running.
		  case Unknown:
		  case Suspended:
		  case Failed:
		  case Completed_With_Problems:
			  result = EMCVNXGlobalEnum.JobStateEnum.Failed.toString();
			  break;
			  
		  case Completed:
			  result = EMCVNXGlobalEnum.JobStateEnum.Completed.toString();
			  break;
			  
		  case Running:
		  // Any state not listed above is reported as Running, so callers keep waiting on it.
		  default:
			  result = EMCVNXGlobalEnum.JobStateEnum.Running.toString();
			  break;
		}
		
		return result;
	}
	
	/**
	 * Get an emcvnxJob(ecx job)'s job status and percentage
	 * @param client EMC VNX Storage Provider client
	 * @param jobId EMCVNXJob's unique Id
	 * @return A map with the status, the progress percentage and,
	 * when present, parametersOut and messageOut.
	 */
	public Map<String, Object> getAsyncJobStatus(EMCVNXClient client, String jobId){
		
		EMCVNXConnection conn =
		    (EMCVNXConnection)client.getConnection();
		EMCVNXJob job = conn.getObject("job", jobId, EMCVNXJob.class);

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("status", this.emcvnxJobStatusToECXJobStatusString(job.getState()));
		// progressPct must not be null, because toString is called on it directly.
		resultMap.put("progressPct", job.getProgressPct().toString());
		// parametersOut and messageOut are left out of the map rather than stored as null.
		if(job.getParametersOut() != null){
			resultMap.put("parametersOut", job.getParametersOut());
		}
		if(job.getMessageOut() != null){
			resultMap.put("messageOut", job.getMessageOut());
		}
		return resultMap;
	}
	

	/**
	 * Check a job's status, after the job finished, return the job
	 * If the job failed, an EMCVNXJobFailedException will be thrown.
	 * @param conn an ECXConnection for EMCVNX
	 * @param jobId Id for a job
	 * @return A job or an Exception
	 */
	public EMCVNXJob waitJobAsyncCompleted(EMCVNXConnection conn, String jobId){
		boolean isCompleted = false;
		EMCVNXJob job = null;

	    // Polls every 500 ms with no upper bound on the number of polls. The loop returns only
	    // once the state is Completed. The sleep also runs after a Completed poll, so every return
	    // follows at least one 500 ms wait.
	    do{
	    	job = conn.getObject("job", jobId, EMCVNXJob.class);
	    	EMCVNXGlobalEnum.JobStateEnum jobStat = job.getState();
			// Any of these four states ends the wait by throwing EMCVNXJobFailedException with the
			// polled job. isCompleted is never read on this path.
			switch(jobStat){
			  case Unknown:
			  case Suspended:
			  case Failed:
			  case Completed_With_Problems:
				  isCompleted = true;
				  throw new EMCVNXJobFailedException(job);
				 
				  
			  case Completed:
				  isCompleted = true;
				  break;
				  
			  case Running:
			  // Running and any unlisted state keep the loop polling.
			  default:
				  break;
			}
			
			try{
				//Thread sleep for 500 ms
				Thread.sleep(500);
			} catch (InterruptedException e){
				// An interrupt during the wait ends it with the unchecked EMCVNXException.
				EMCVNXException emcvnxException =
						new EMCVNXException(e.getMessage(), e.getCause());
				throw emcvnxException;
			}

            
			
		}while(isCompleted == false);
		
		return job;
	}
	
	
	
	/**
	 * Check a job's status, after the job finished, return the job
	 * If the job failed, an EMCVNXJobFailedException will be thrown.
	 * @param client EMC VNX Storage Provider client
	 * @param jobId EMCVNXJob's unique Id
	 * @return A job or an Exception
	 */
	public EMCVNXJob waitJobAsyncCompleted(EMCVNXClient client, String jobId){

		EMCVNXConnection conn =
				(EMCVNXConnection)client.getConnection();
		// Same polling as the connection overload. Only the cast from the client is added.
		return this.waitJobAsyncCompleted(conn, jobId);
	}
	
	/**
	 * Wait until a job finishes. If its status is failed
	 * , throw an exception. Otherwise, return the output id.
	 * @param conn an ECXConnection for EMCVNX
	 * @param jobId EMCVNXJob's unique Id
	 * @return the output id or an Exception
	 */
	public String waitJobAsyncResult(EMCVNXConnection conn, String jobId){
		String result = null;
		boolean isCompleted = false;
		do{
			// Same loop as waitJobAsyncCompleted, except that on Completed it returns the output
			// id instead of the job.
			EMCVNXJob job = conn.getObject("job", jobId, EMCVNXJob.class);
			EMCVNXGlobalEnum.JobStateEnum jobStat = job.getState();
			switch(jobStat){
			  case Unknown:
			  case Suspended:
			  case Failed:
			  case Completed_With_Problems:
				  isCompleted = true;
				  throw new EMCVNXJobFailedException(job);
				  
			  case Completed:
				  isCompleted = true;
				  // Null when parametersOut has no "id". textValue also gives null for a non-text
				  // node, so a numeric id comes back as null.
				  result = this.getEMCVNXJobOutputId(job.getParametersOut());
				  break;
				  
			  case Running:
			  default:
				  break;
			}
			
			//Thread sleep for 500 ms
			try{
				Thread.sleep(500);
			} catch (InterruptedException e){
				EMCVNXException emcvnxException =
						new EMCVNXException(e.getMessage(), e.getCause());
				throw emcvnxException;
			}
			
		}while(isCompleted == false);
		return result;
	}
	
	
	
	/**
	 * Wait until a job finishes. If its status is failed
	 * , throw an exception. Otherwise, return the output id.
	 * @param client EMC VNX Storage Provider client
	 * @param jobId EMCVNXJob's unique Id
	 * @return the output id or an Exception
	 */
	public String waitJobAsyncResult(EMCVNXClient client, String jobId){
		EMCVNXConnection conn =
				(EMCVNXConnection)client.getConnection();
		return this.waitJobAsyncResult(conn, jobId);
	}
	
	
	/**
	 * Get parameterOut' attribute
	 * @param job job whose parametersOut is read
	 * @param resposeClazz parameterOut class e.g. AccessHostInfo
	 * @param resultAttr target attribute name, or null for the whole parametersOut
	 * @return target attribute value
	 */
	public <T1> T1 getJobParameterOutAttribute(EMCVNXJob job, Class<T1> resposeClazz,
			String resultAttr){
		T1 result = null;
		JsonNode resultNode;
		// A null job or a job without parametersOut is reported as a failed job, not as a null
		// result.
		if((job != null) && (job.getParametersOut() != null)){
			try{
			  if (resultAttr != null){
				  resultNode = job.getParametersOut().get(resultAttr);
			  }else{
				  resultNode = job.getParametersOut();
			  }
			  // A JSON shape that does not fit resposeClazz surfaces as
			  // EMCVNXResultParseException.
			  result = mapper.treeToValue(resultNode, resposeClazz);
			} catch (IOException e){
				throw new EMCVNXResultParseException("Response type missmatch.", e);
			}
		}else{
			throw new EMCVNXJobFailedException(job);
		}

		return result;
	}
	
}
