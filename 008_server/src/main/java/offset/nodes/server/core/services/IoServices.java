/*
 * Serves bulk transfer requests: exporting a book, a node subtree or a stored file, and importing
 * a node subtree. Data moves through slots of the ExportImportManager singleton, each named by an
 * id from openData and kept between requests. An export fills a slot's output stream, closes it
 * and returns the id. The client then reads the slot in chunks with exportData, which closes the
 * slot after the last chunk, and can ask its size with getDataSize. An import opens a slot and
 * registers a NodeImporter through importNode; the client appends chunks with importData, and the
 * last chunk triggers the workspace import.
 */
package offset.nodes.server.core.services;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.servlet.ServletException;

import offset.nodes.client.dialog.io.model.ExportBook;
import offset.nodes.client.dialog.io.model.ExportData;
import offset.nodes.client.dialog.io.model.ExportFile;
import offset.nodes.client.dialog.io.model.ExportNode;
import offset.nodes.client.dialog.io.model.GetDataSize;
import offset.nodes.client.dialog.io.model.ImportData;
import offset.nodes.client.dialog.io.model.ImportNode;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.ExportImportManager;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.BookCreator;
import offset.nodes.server.servlet.book.provider.NodeProvider;
import offset.nodes.server.servlet.book.provider.PageProvider;

public class IoServices extends AbstractRepositoryService implements ServiceContainer {
   /**
    * Seven request type ids, each mapped to a handler that casts the request to its type and
    * delegates.
    */
   public ServiceMapping[] getServiceMappings() {
      return new ServiceMapping[] { new ServiceMapping(new ExportBook.Request().getId(), new Service() {
            public java.io.Serializable service(ServerRequest request) throws Exception {
               return exportBook((ExportBook.Request)request);
            }
         }, this ), new ServiceMapping(new ExportNode.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return exportNode((ExportNode.Request)request);
               }
            }, this ), new ServiceMapping(new ExportFile.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return exportFile((ExportFile.Request)request);
               }
            }, this ), new ServiceMapping(new ExportData.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return exportData((ExportData.Request)request);
               }
            }, this ), new ServiceMapping(new GetDataSize.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return getDataSize((GetDataSize.Request)request);
               }
            }, this ), new ServiceMapping(new ImportNode.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return importNode((ImportNode.Request)request);
               }
            }, this ), new ServiceMapping(new ImportData.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return importData((ImportData.Request)request);
               }
            }, this ), };
   }

   /**
    * Renders the subtree at path into a Book through BookCreator. NodeProvider reads repository
    * nodes through the request's session, and PageProvider renders pages through the servlet,
    * request and response. The type, recursion depth limit and link following come from the
    * client. The finished book is written into a new slot, whose id is returned for exportData.
    */
   protected ExportBook.Response exportBook(ExportBook.Request request)
         throws IOException, PathNotFoundException, RepositoryException,
         ServletException {
      ExportBook.Response response = new ExportBook.Response(1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      String id = expImp.openData();

      PageProvider pageProvider = new PageProvider(getServlet(), getRequest(),
            getResponse());
      NodeProvider nodeProvider = new NodeProvider(getSession(request), request
            .getPath());
      BookCreator creator = new BookCreator(pageProvider, nodeProvider);
      Book book = creator.createBook(request.getType(), request.getPath(),
            request.getMaxRecursionLevel(), request.isFollowLinks());
      book.write(expImp.getOutputStream(id));

      // Close output stream.
      expImp.getOutputStream(id).close();

      response.setExportId(id);

      return response;
   }

   /**
    * Deferred import step registered for one slot. write runs only when importData receives the
    * last fragment. It then imports the buffered XML from the slot's input stream at the request's
    * path, using the request's UUID behaviour and the session of the original ImportNode request.
    * Any exception is rethrown as LoggedException GENERAL_SYSTEM_EXCEPTION.
    */
   class NodeImporter implements ExportImportManager.RepositoryWriter {
      String id;

      ImportNode.Request request;

      public NodeImporter(String id, ImportNode.Request request) {
         this.id = id;
         this.request = request;
      }

      public void write() {
         try {
            ExportImportManager expImp = ExportImportManager.getInstance();

            Workspace workspace = getSession(request).getWorkspace();
            workspace.importXML(request.getPath(), expImp
                  .getInputStream(id), request.getUuidBehaviour());

            // The slot is released only after importXML returns.
            expImp.closeData(id);
         } catch (Exception ex) {
            throw new LoggedException(ExceptionId.GENERAL_SYSTEM_EXCEPTION, ex);
         }
      }
   }

   /**
    * Only prepares the import: opens an empty slot and attaches a NodeImporter. No data is read
    * and the repository is untouched until the last importData call.
    */
   protected ImportNode.Response importNode(ImportNode.Request request)
         throws IOException {
      ImportNode.Response response = new ImportNode.Response(
            1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      response.setImportId(expImp.openData());

      NodeImporter writer = new NodeImporter(response.getImportId(), request);
      expImp.setWriter(response.getImportId(), writer);

      return response;
   }

   /**
    * Returns up to maxLength bytes from the slot. lastFragment is true once no more data remains,
    * and the slot is then closed, so no further reads on that id should follow.
    */
   protected ExportData.Response exportData(ExportData.Request request)
         throws FileNotFoundException, IOException {
      ExportData.Response response = new ExportData.Response(1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      response.setData(expImp.readData(request.getDataId(), request
            .getMaxLength()));
      response.setLastFragment(!expImp.moreDataAvailable(request.getDataId()));

      if (response.isLastFragment()) {
         expImp.closeData(request.getDataId());
      }

      return response;
   }

   /**
    * Reports the slot's total size, so the client can plan its chunked reads.
    */
   protected GetDataSize.Response getDataSize(
         GetDataSize.Request request) {
      GetDataSize.Response response = new GetDataSize.Response(
            1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      response.setSize(expImp.getSize(request.getDataId()));

      return response;
   }

   /**
    * Appends one chunk to the slot, so chunks must arrive in order. The chunk flagged as last runs
    * the registered writer, so importNode must have attached one first. The workspace import then
    * happens within this request.
    */
   protected ImportData.Response importData(ImportData.Request request)
         throws RepositoryException, IOException {
      ImportData.Response response = new ImportData.Response(
            1);

      ExportImportManager expImp = ExportImportManager.getInstance();

      expImp.writeData(request.getDataId(), request.getData());

      if (request.isLastFragment()) {
         expImp.getWriter(request.getDataId()).write();
      }


      return response;
   }

   protected ExportNode.Response exportNode(ExportNode.Request request)
         throws IOException, PathNotFoundException, RepositoryException {
      ExportNode.Response response = new ExportNode.Response(1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      String id = expImp.openData();

      // The last argument is noRecurse, hence the negation: a non-recursive request exports only
      // the node itself. ignoreBinary is passed as skipBinary.
      getSession(request).exportSystemView(request.getPath(),
            expImp.getOutputStream(id), request.isIgnoreBinary(), !request
                  .isRecursive());

      // Close output stream.
      expImp.getOutputStream(id).close();

      response.setExportId(id);

      return response;
   }

   /**
    * Copies the content of the stored file at path into a new slot in blocks of 4096 bytes.
    * Returns the slot id together with the file's content type.
    */
   protected ExportFile.Response exportFile(ExportFile.Request request)
         throws IOException, PathNotFoundException, RepositoryException {
      int MAX_BUF_LENGTH = 4096;
      ExportFile.Response response = new ExportFile.Response(1);

      ExportImportManager expImp = ExportImportManager.getInstance();
      String id = expImp.openData();

      RepositoryModel model = new RepositoryModel(getSession(request));

      BinaryAttribute data = model.getFile(request.getPath());
      byte[] buf = new byte[MAX_BUF_LENGTH];
      int count = 0;
      // read returns -1 at end of stream; a count of 0 writes nothing and the loop goes on.
      while ((count = data.getInput().read(buf)) >= 0) {
         expImp.getOutputStream(id).write(buf, 0, count);
      }

      // Close output stream.
      expImp.getOutputStream(id).close();

      response.setExportId(id);
      response.setMimeType(data.getContentType());

      return response;
   }

}
